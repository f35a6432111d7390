/*
 * Keeps the polygons drawn on a GoogleMap in step with a JSON array from the page. setPolygon
 * turns each entry into PolygonOptions through createPolygonOptions and adds them to the map. It
 * then removes the previously drawn polygons through clearPolygon and caches the new ones so that
 * the next call can remove them. mPolygonCaches is the only record of what this manager has drawn,
 * so polygons added to the map by other code are never touched here.
 */
package io.dcloud.feature.weex.map.google.adapter.polygon;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;

import java.util.ArrayList;

public class PolygonMgr {
    /**
     * Supplies the viewport width used to scale strokeWidth into device pixels.
     */
    private WXSDKInstance instance;
    private GoogleMap googleMap;

    public PolygonMgr(GoogleMap googleMap, WXSDKInstance instance) {
        this.googleMap = googleMap;
        this.instance = instance;
    }

    /**
     * Polygons drawn by the last successful setPolygon; clearPolygon removes exactly these and
     * nothing else.
     */
    private ArrayList<Polygon> mPolygonCaches = new ArrayList<>();

    public void setPolygon(final JSONArray polygons) {
        // A null or empty array removes every cached polygon, leaving the map with none from this
        // manager.
        if (polygons == null || polygons.size() <= 0) {
            clearPolygon();
            return;
        }
        ArrayList<Polygon> polygonList = new ArrayList<>();
        for (int i = 0; i < polygons.size(); i++) {
            JSONObject item = polygons.getJSONObject(i);
            PolygonOptions p = createPolygonOptions(item);
            // Entries that are null or lack "points" are skipped, so three entries with one
            // missing points draw two polygons.
            if (p == null) continue;
            Polygon polygon = googleMap.addPolygon(p);
            polygonList.add(polygon);
        }
        // Clearing runs after the new polygons are added but before they enter the cache, so only
        // the old ones are removed; clearing after addAll would remove the new ones too.
        clearPolygon();
        if (polygonList.size() > 0) {
            mPolygonCaches.addAll(polygonList);
        }
    }

    private PolygonOptions createPolygonOptions(JSONObject item) {
        if (item == null) return null;
        if (!item.containsKey("points")) return null;
        PolygonOptions polygonOptions = new PolygonOptions();
        final JSONArray array = item.getJSONArray("points");
        polygonOptions.addAll(MapResourceUtils.crateLatLngs(array));
        if (item.containsKey("strokeWidth")) {
            // strokeWidth is given in the page's viewport units and is scaled to device pixels
            // against the instance's viewport width.
            float strokeWidthPx = WXViewUtils.getRealSubPxByWidth(UniUtils.getFloat(item.get("strokeWidth")), instance.getInstanceViewPortWidthWithFloat());
            polygonOptions.strokeWidth(strokeWidthPx);
        }
        if (item.containsKey("strokeColor")) {
            polygonOptions.strokeColor(MapResourceUtils.getColor(item.getString("strokeColor")));
        }
        if (item.containsKey("fillColor")) {
            polygonOptions.fillColor(MapResourceUtils.getColor(item.getString("fillColor")));
        }
        if (item.containsKey("zIndex")) {
            polygonOptions.zIndex(item.getFloat("zIndex"));
        }
        return polygonOptions;
    }

    public void clearPolygon() {
        if (mPolygonCaches != null) {
            for (Polygon polygon : mPolygonCaches) {
                polygon.remove();
            }
            mPolygonCaches.clear();
        }
    }

}
