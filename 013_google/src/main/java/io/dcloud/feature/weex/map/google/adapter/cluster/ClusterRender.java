/*
 * Pairs a marker id with that marker's JSON data describing how a cluster is drawn; both are fixed
 * at construction, and the getters return exactly what the constructor was given.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.alibaba.fastjson.JSONObject;

/**
 * A marker the page added with a clusterId: how that cluster is to be drawn.
 */
public class ClusterRender {
    private final String mMarkerId;
    private final JSONObject mMarkerData;

    public ClusterRender(String markerId, JSONObject markerData) {
        mMarkerId = markerId;
        mMarkerData = markerData;
    }

    public String getMarkerId() {
        return mMarkerId;
    }

    public JSONObject getMarkerData() {
        return mMarkerData;
    }
}
