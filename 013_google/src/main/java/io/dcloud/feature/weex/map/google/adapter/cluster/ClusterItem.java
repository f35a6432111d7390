package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

/**
 *使用uniMarker来作为点聚合的Item
 */
public interface ClusterItem {
    /**
     * 唯一标识，不能重复
     */
    String getId();
    /**
     * Returns the position of this item.
     *
     */
    LatLng getPosition();
    /**
     *当前uniMarker的自定义数据
     */
    JSONObject getData();
}
