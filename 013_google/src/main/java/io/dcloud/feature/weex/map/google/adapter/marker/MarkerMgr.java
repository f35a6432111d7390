/*
 * Keeps the map's plain markers in a cache keyed by marker id and routes map-level requests to
 * them. Marker arrays are first handed whole to the map view's cluster handling. Items not meant
 * for a cluster become GoogleMapMarker entries, created new or updated in place. Lookups that
 * start from a Google Marker check the cached markers first and then the markers the map view
 * added for clusters, matching the marker itself, its callout or its label. Id-based calls
 * (translation, path movement, callout refresh) resolve the id through the cache only.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.model.Marker;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MarkerMgr {
    /**
     * Plain markers are keyed by their JSON id, or by the JSON object's hash code as text when no
     * id is given; cluster markers are reached through the map view instead.
     */
    private ConcurrentHashMap<String, GoogleMapMarker> mMarkerCaches;
    private IGoogleMapMaker iGoogleMapMaker;

    public MarkerMgr(IGoogleMapMaker googleMapView) {
        mMarkerCaches = new ConcurrentHashMap<>();
        iGoogleMapMaker = googleMapView;
    }


    /**
     * Replaces the whole set: every cached marker is destroyed and the clusters are cleared before
     * the new array is added.
     */
    public synchronized void setMarkers(JSONArray markers) {
        clearMarkers();
        addMarkers(markers);
    }

    public synchronized void addMarkers(JSONArray markers) {
        if (markers == null || markers.size() <= 0) return;
        // The whole array goes to cluster handling first, including the items this loop then
        // skips.
        iGoogleMapMaker.getGoogleMapView().addCluster(markers);

        for (int i = 0; i < markers.size(); i++) {
            JSONObject markerData = markers.getJSONObject(i);
            // Items flagged joinCluster or carrying a clusterId get no cached GoogleMapMarker.
            if (markerData.getBooleanValue("joinCluster") || markerData.containsKey("clusterId")) {
                continue;
            }
            // Without an id, the key is the hash code of the item's JSON, so an identical item
            // sent again updates the same entry instead of adding a second one.
            String mapMarkerId = String.valueOf(markerData.hashCode());
            if (markerData.containsKey("id")) {
                mapMarkerId = markerData.getString("id");
            }
            // An existing id keeps its GoogleMapMarker; its options, callout and label are
            // refreshed in place rather than recreated.
            if (mMarkerCaches.containsKey(mapMarkerId)) {
                GoogleMapMarker temp = mMarkerCaches.get(mapMarkerId);
                temp.updateMarkerOptions(markerData);
                temp.initCalloutAndLabel(markerData);
            } else {
                GoogleMapMarker mapMarker = new GoogleMapMarker(markerData, iGoogleMapMaker, mapMarkerId);
                mapMarker.initCalloutAndLabel(markerData);
                mMarkerCaches.put(mapMarkerId, mapMarker);
            }
        }
    }

    /**
     * Maps a Google marker back to its wrapper, searching cached markers first and then the
     * markers the map view added for clusters; returns null when the marker is null or is not
     * found.
     */
    public GoogleMapMarker getMarker(Marker marker) {
        if (marker != null) {
            Set<String> keys = mMarkerCaches.keySet();
            for (String key : keys) {
                GoogleMapMarker mMarker = mMarkerCaches.get(key);
                if (marker.equals(mMarker.getRealMarker())) {
                    return mMarker;
                }
            }
            UniGoogleMapView googleMapView = iGoogleMapMaker.getGoogleMapView();
            if (googleMapView != null && googleMapView.getClusterAddMarkers() != null) {
                for (IUniMarker item : googleMapView.getClusterAddMarkers()) {
                    if (item instanceof GoogleMapMarker) {
                        GoogleMapMarker mMarker = (GoogleMapMarker) item;
                        if (marker.equals(mMarker.getRealMarker())) {
                            return mMarker;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the same two-stage search as getMarker, but matches the hidden marker that draws each
     * wrapper's callout, so a callout marker can be traced to its owner.
     */
    public GoogleMapMarker getCalloutToWXMarker(Marker marker) {
        if (marker != null) {
            Set<String> keys = mMarkerCaches.keySet();
            for (String key : keys) {
                GoogleMapMarker mMarker = mMarkerCaches.get(key);
                if (mMarker.getCallout() != null) {
                    if (marker.equals(mMarker.getCallout().getInstance())) {
                        return mMarker;
                    }
                }
            }
            if (iGoogleMapMaker != null && iGoogleMapMaker.getGoogleMapView() != null && iGoogleMapMaker.getGoogleMapView().getClusterAddMarkers() != null) {
                for (IUniMarker item : iGoogleMapMaker.getGoogleMapView().getClusterAddMarkers()) {
                    if (item instanceof GoogleMapMarker) {
                        GoogleMapMarker mMarker = (GoogleMapMarker) item;
                        if (mMarker.getCallout() != null) {
                            if (marker.equals(mMarker.getCallout().getInstance())) {
                                return mMarker;
                            }
                        }
                    }
                }
            }

        }
        return null;
    }


    /**
     * Uses the same two-stage search, matching the marker that draws each wrapper's label.
     */
    public GoogleMapMarker getLabelToWXMarker(Marker marker) {
        if (marker != null) {
            Set<String> keys = mMarkerCaches.keySet();
            for (String key : keys) {
                GoogleMapMarker mMarker = mMarkerCaches.get(key);
                if (mMarker.getLabel() != null) {
                    if (marker.equals(mMarker.getLabel().getInstance())) {
                        return mMarker;
                    }
                }
            }

            if (iGoogleMapMaker != null && iGoogleMapMaker.getGoogleMapView() != null && iGoogleMapMaker.getGoogleMapView().getClusterAddMarkers() != null) {
                for (IUniMarker item : iGoogleMapMaker.getGoogleMapView().getClusterAddMarkers()) {
                    if (item instanceof GoogleMapMarker) {
                        GoogleMapMarker mMarker = (GoogleMapMarker) item;
                        if (mMarker.getLabel() != null) {
                            if (marker.equals(mMarker.getLabel().getInstance())) {
                                return mMarker;
                            }
                        }
                    }
                }
            }

        }
        return null;
    }


    /**
     * Takes an array of marker id strings. Each matching cached marker is removed and destroyed,
     * and unknown ids are ignored. The whole array is also passed to the map view's removeCluster,
     * which happens only when the array is non-empty.
     */
    public void removeMarkers(JSONArray markers) {
        if (markers != null) {
            for (int i = 0; i < markers.size(); i++) {
                iGoogleMapMaker.getGoogleMapView().removeCluster(markers);
                GoogleMapMarker marker = mMarkerCaches.remove(markers.getString(i));
                if (marker != null) {
                    marker.destroy();
                }
            }
        }
    }

    /**
     * A null id, for example when params lack markerId, finds no marker.
     */
    private GoogleMapMarker getMarker(String id) {
        if (id != null && mMarkerCaches.containsKey(id)) {
            return mMarkerCaches.get(id);
        }
        return null;
    }

    /**
     * Each cached wrapper gets its destroy call before the references are dropped; the cluster
     * clear is skipped when there is no map view.
     */
    public void clearMarkers() {
        mMarkerCaches.forEach((s, googleMapMarker) -> googleMapMarker.destroy());
        mMarkerCaches.clear();
        if (iGoogleMapMaker.getGoogleMapView() != null) {
            iGoogleMapMaker.getGoogleMapView().clearCluster();
        }
    }


    /**
     * Hides callouts and info windows, first for cached markers and then for cluster markers,
     * leaving always-display callouts shown. A cached marker with a callout never has its info
     * window touched, while a cluster marker whose callout is always displayed still has its info
     * window hidden.
     */
    public void hideMarkerCallout() {
        try {
            if (mMarkerCaches != null) {
                Set<String> keys = mMarkerCaches.keySet();
                for (String key : keys) {
                    GoogleMapMarker mMarker = mMarkerCaches.get(key);
                    if (mMarker != null) {
                        if (mMarker.getCallout() != null) {
                            if (!mMarker.getCallout().isAlwaysDisPlay()) {
                                mMarker.getCallout().setVisible(false);
                            }
                            continue;
                        }
                        if (mMarker.getRealMarker().isInfoWindowShown()) {
                            mMarker.getRealMarker().hideInfoWindow();
                        }
                    }
                }
            }
            UniGoogleMapView googleMapView = iGoogleMapMaker.getGoogleMapView();
            if (googleMapView != null && googleMapView.getClusterAddMarkers() != null) {
                for (IUniMarker item : googleMapView.getClusterAddMarkers()) {
                    if (!(item instanceof GoogleMapMarker)) continue;
                    GoogleMapMarker mMarker = (GoogleMapMarker) item;
                    if (mMarker == null) continue;
                    if (mMarker.getCallout() != null && !mMarker.getCallout().isAlwaysDisPlay()) {
                        mMarker.getCallout().setVisible(false);
                        continue;
                    }
                    if (mMarker.getRealMarker().isInfoWindowShown()) {
                        mMarker.getRealMarker().hideInfoWindow();
                    }
                }
            }


        } catch (Exception e) {

        }
    }

    /**
     * 平滑移动marker
     */
    public void translateMarker(JSONObject params, final JSCallback callback) {
        // A null params reports fail through invokeAndKeepAlive. An unknown or missing markerId
        // does nothing and sends no callback, and a found marker receives the callback itself.
        if (params != null) {
            String markerId = params.getString("markerId");
            final GoogleMapMarker marker = getMarker(markerId);
            if (marker != null) {
                marker.translateMarker(params, callback);
            }
        } else {
            if (callback != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("type", "fail");
                callback.invokeAndKeepAlive(data);
            }
        }
    }

    /**
     * Unlike translateMarker, an unknown markerId reports fail through invoke, while null params
     * report fail through invokeAndKeepAlive.
     */
    public void moveAlongMarker(JSONObject params, final JSCallback callback) {
        Map<String, Object> data = new HashMap<>();
        if (params != null) {
            String markerId = params.getString("markerId");
            final GoogleMapMarker marker = getMarker(markerId);
            if (marker != null) {
                marker.moveAlongMarker(params, callback);
            } else {
                data.put("type", "fail");
                if (callback != null) {
                    callback.invoke(data);
                }
            }
        } else {
            if (callback != null) {
                data.put("type", "fail");
                callback.invokeAndKeepAlive(data);
            }
        }
    }

    /**
     * Re-renders the callout icon of a cached marker; does nothing for unknown ids or for markers
     * without a callout.
     */
    public void updateMarkerCallout(String markerId) {
        GoogleMapMarker marker = getMarker(markerId);
        if (marker != null) {
            if (marker.getCallout() != null) {
                marker.getCallout().update();
            }
        }
    }
}
