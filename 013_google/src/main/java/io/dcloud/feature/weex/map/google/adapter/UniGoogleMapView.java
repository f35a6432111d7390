/*
 * Hosts a Google MapView for the map component and turns the page's props and method calls into
 * map objects. Setters that touch the map go through whenLoaded, which queues them until
 * onMapReady; onMapReady runs them in call order and then fires "updated", and once onDestroy has
 * run, new work is dropped. Markers go to MarkerMgr and polygons to PolygonMgr. Lines, circles,
 * ground overlays, overlay controls and clusters are kept here in lists and maps, so a later call
 * can replace or remove them. Listeners set in onMapReady turn taps, camera moves and location
 * changes into component events.
 */
package io.dcloud.feature.weex.map.google.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.uniapp.utils.bitmap.BitmapLoadCallback;
import io.dcloud.feature.weex.adapter.FrescoLoadUtil;
import io.dcloud.feature.weex.map.google.adapter.cluster.ClusterMarker;
import io.dcloud.feature.weex.map.google.adapter.cluster.ClusterRender;
import io.dcloud.feature.weex.map.google.adapter.marker.GoogleMapMarker;
import io.dcloud.feature.weex.map.google.adapter.marker.IGoogleMapMaker;
import io.dcloud.feature.weex.map.google.adapter.marker.IUniMarker;
import io.dcloud.feature.weex.map.google.adapter.marker.MarkerMgr;
import io.dcloud.feature.weex.map.google.adapter.polygon.PolygonMgr;
import io.dcloud.feature.weex.map.google.component.UniGMapViewComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map the component shows: a Google map view with the page's markers, clusters, shapes,
 * overlays and controls over it. What is set before the map has loaded is applied, in order, once
 * it has. The map's taps and camera moves reach the component as its events.
 */
public class UniGoogleMapView extends FrameLayout implements IGoogleMapMaker, OnMapReadyCallback {
    private final UniGMapViewComponent mComponent;
    private final MapView mMapView;
    /**
     * Null until onMapReady and again after onDestroy; isLoaded and every getter test it.
     */
    private GoogleMap mGoogleMap;
    /**
     * mRequested limits getMapAsync to one call. mDestroyed is set only by onDestroy and makes
     * late map callbacks and new queued work do nothing.
     */
    private boolean mRequested, mDestroyed;
    /**
     * Work asked for before the map loaded; onMapReady runs it in order and then clears it.
     */
    private final List<Runnable> mPending = new ArrayList<>();
    private MarkerMgr mMarkerMgr;
    private PolygonMgr mPolygonMgr;
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<View> mControls = new ArrayList<>();
    /**
     * Overlays keyed by the page's id; add and update use the key to tell whether an id is already
     * taken.
     */
    private final Map<String, GroundOverlay> mGroundOverlays = new HashMap<>();
    /**
     * One kept-alive callback per event name, set by on(); calling on() again for the same name
     * replaces the earlier callback.
     */
    private final Map<String, UniJSCallback> mEventCallbacks = new HashMap<>();
    private String mCoverViewCalloutRef;
    private Bitmap mTransparentBitmap;
    /**
     * The reason given by the latest camera-move start, reported as causedBy in both regionchange
     * events.
     */
    private int mMoveReason;
    // Markers that join clusters by id, how the page draws a cluster by clusterId, and what is on
    // the map for them now: single markers and cluster markers.
    private final Map<String, JSONObject> mClusterPoints = new LinkedHashMap<>();
    private final Map<String, ClusterRender> mClusterRenders = new HashMap<>();
    private final List<IUniMarker> mClusterAddMarkers = new CopyOnWriteArrayList<>();
    private final Map<ClusterMarker, JSONObject> mClusters = new HashMap<>();
    /**
     * Options from initMarkerCluster. Until that call the object is empty, so gridSize falls back
     * to 60 and both enableDefaultStyle and zoomOnClick count as on.
     */
    private JSONObject mClusterOptions = new JSONObject();
    /**
     * Zoom used by the last grouping. The starting value -1 equals no camera zoom, so the first
     * camera idle regroups unless a grouping has already recorded a zoom.
     */
    private float mClusterZoom = -1;

    public UniGoogleMapView(Context context, UniGMapViewComponent component) {
        this(context, null, component);
    }

    public UniGoogleMapView(Context context, GoogleMapOptions options, UniGMapViewComponent component) {
        super(context);
        mComponent = component;
        // A MapView must be told of lifecycle steps: it is created with no saved state and resumed
        // here at once, and onPause, onResume and onDestroy below pass on the rest.
        mMapView = new MapView(context, options);
        mMapView.onCreate(null);
        mMapView.onResume();
        addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public WXSDKInstance getInstance() {
        return mComponent.getInstance();
    }

    @Override
    public UniGoogleMapView getGoogleMapView() {
        return this;
    }

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    /** Asks for the map once; later calls do nothing. */
    public void getGoogleMapAsync() {
        // Also refused after onDestroy, so a destroyed view never asks for a map.
        if (!mRequested && !mDestroyed) {
            mRequested = true;
            mMapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // A map that arrives after onDestroy is left alone: no managers, listeners or queued work
        // are set up.
        if (mDestroyed) {
            return;
        }
        mGoogleMap = map;
        // Both managers need the map, so they exist only from here on; the methods that use them
        // check isLoaded or wait for load.
        mMarkerMgr = new MarkerMgr(this);
        mPolygonMgr = new PolygonMgr(map, getInstance());
        map.setOnMarkerClickListener(this::onMarkerClick);
        map.setOnMapClickListener(latLng -> {
            // A tap on the bare map closes any open callout before the page hears of the tap.
            mMarkerMgr.hideMarkerCallout();
            mComponent.fireEventMapEvent("tap", point(latLng));
        });
        map.setOnPoiClickListener(poi -> {
            JSONObject detail = point(poi.latLng);
            detail.put("name", poi.name);
            mComponent.fireEventMapEvent("poitap", detail);
        });
        map.setOnCameraMoveStartedListener(reason -> {
            // Kept so that the matching "end" event reports the same cause; a newer move start
            // overwrites it.
            mMoveReason = reason;
            mComponent.fireEventMapEvent("regionchange", region(map, "begin"));
        });
        map.setOnCameraIdleListener(() -> {
            // Keeps a destroyed view from firing events or regrouping.
            if (mDestroyed) {
                return;
            }
            mComponent.fireEventMapEvent("regionchange", region(map, "end"));
            // Grouping is done in screen pixels, which change with zoom. Comparing with the zoom
            // of the last grouping keeps a plain pan from regrouping.
            if (map.getCameraPosition().zoom != mClusterZoom) {
                renderCluster();
            }
        });
        map.setOnMyLocationChangeListener(location -> mComponent.fireEventMapEvent("userlocationchange", location));
        map.setOnMyLocationClickListener(location ->
                mComponent.fireEventMapEvent("anchorpointtap", point(new LatLng(location.getLatitude(), location.getLongitude()))));
        // Listeners are set before the queued work runs, and the loop walks a copy. Each runnable
        // already sees mGoogleMap set, so any whenLoaded call made inside it runs at once instead
        // of being queued.
        for (Runnable runnable : new ArrayList<>(mPending)) {
            runnable.run();
        }
        mPending.clear();
        // Fired only after the queued work has run, so the page hears of the map once its earlier
        // settings are applied.
        mComponent.fireEventMapEvent("updated", null);
    }

    /**
     * Runs now when the map is loaded and queues while it is loading. After onDestroy, mDestroyed
     * is set and mGoogleMap is null, so the work is dropped. Example: setZoomLevel(12) and then
     * setCenter(p) before load are both queued, and onMapReady runs the zoom first and the centre
     * second.
     */
    private void whenLoaded(Runnable runnable) {
        if (mGoogleMap != null) {
            runnable.run();
        } else if (!mDestroyed) {
            mPending.add(runnable);
        }
    }

    /** Runs once the map view has a size (the camera can only fit bounds into a size). */
    private void whenLaidOut(final Runnable runnable) {
        if (mMapView.getWidth() > 0 && mMapView.getHeight() > 0) {
            runnable.run();
            return;
        }
        // The listener stays until both a size and a map exist, and removes itself before running
        // so the work runs only once.
        mMapView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (v.getWidth() > 0 && v.getHeight() > 0 && mGoogleMap != null) {
                    v.removeOnLayoutChangeListener(this);
                    runnable.run();
                }
            }
        });
    }

    /**
     * Scales a value in the page's viewport units to pixels using the instance's viewport width.
     */
    private float px(Object value) {
        return WXViewUtils.getRealSubPxByWidth(UniUtils.getFloat(value), getInstance().getInstanceViewPortWidthWithFloat());
    }

    /**
     * Null for null or non-numeric text, so setMinZoom and setMaxZoom skip a bad value instead of
     * queueing it. Spaces are trimmed first, so " 5 " gives 5.0.
     */
    private static Float parseFloat(String value) {
        try {
            return value == null ? null : Float.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Builds the {latitude, longitude} object that the page's events carry.
     */
    private static JSONObject point(LatLng latLng) {
        JSONObject point = new JSONObject();
        point.put("latitude", latLng.latitude);
        point.put("longitude", latLng.longitude);
        return point;
    }

    /**
     * Answers {type: "success"} or {type: "fail"}; a null callback is skipped.
     */
    private static void answer(UniJSCallback callback, boolean success) {
        if (callback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("type", success ? "success" : "fail");
            callback.invoke(data);
        }
    }

    //---------------camera------------------

    /** Attribute values; a missing or non-numeric coordinate leaves the centre as it is. */
    public void setCenter(Object latitude, Object longitude, boolean animate) {
        // toString lets both a number and a numeric string through: "39.9" and 39.9 give the same
        // latitude.
        try {
            if (latitude != null && longitude != null) {
                setCenter(new LatLng(Double.parseDouble(latitude.toString()), Double.parseDouble(longitude.toString())), animate);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    public void setCenter(final LatLng latLng, final boolean animate) {
        whenLoaded(() -> {
            CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
            if (animate) {
                mGoogleMap.animateCamera(update);
            } else {
                mGoogleMap.moveCamera(update);
            }
        });
    }

    public void setZoomLevel(final float zoom) {
        whenLoaded(() -> mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom)));
    }

    public void setMinZoom(String zoom) {
        final Float value = parseFloat(zoom);
        if (value != null) {
            whenLoaded(() -> mGoogleMap.setMinZoomPreference(value));
        }
    }

    public void setMaxZoom(String zoom) {
        final Float value = parseFloat(zoom);
        if (value != null) {
            whenLoaded(() -> mGoogleMap.setMaxZoomPreference(value));
        }
    }

    public void setRotate(final float rotate) {
        whenLoaded(() -> {
            // The other camera fields are read when the work runs, not when it is asked for, so a
            // queued setRotate followed by setTilt keeps both changes.
            CameraPosition c = mGoogleMap.getCameraPosition();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(c.target, c.zoom, c.tilt, rotate)));
        });
    }

    public void setTilt(final float tilt) {
        whenLoaded(() -> {
            CameraPosition c = mGoogleMap.getCameraPosition();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(c.target, c.zoom, tilt, c.bearing)));
        });
    }

    /** Fits the points into the map, padding viewport units from its edges. */
    public void setincludePoints(JSONArray points, int padding) {
        // Points are read and the padding converted now. An empty or unreadable list returns
        // before anything is queued, because LatLngBounds.Builder cannot build from zero points.
        final List<LatLng> list = MapResourceUtils.crateLatLngs(points);
        final int paddingPx = (int) px(padding);
        if (list.isEmpty()) {
            return;
        }
        // Two waits: first for the map, then for a laid-out MapView.
        whenLoaded(() -> whenLaidOut(() -> {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng latLng : list) {
                builder.include(latLng);
            }
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), paddingPx));
        }));
    }

    /**
     * The getters read the camera live and answer null or 0 before load and after onDestroy.
     */
    public LatLng getCenterLatLng() {
        return mGoogleMap == null ? null : mGoogleMap.getCameraPosition().target;
    }

    public LatLngBounds getLatLngBounds() {
        return mGoogleMap == null ? null : mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
    }

    public float getZoom() {
        return mGoogleMap == null ? 0 : mGoogleMap.getCameraPosition().zoom;
    }

    public float getBearing() {
        return mGoogleMap == null ? 0 : mGoogleMap.getCameraPosition().bearing;
    }

    public float getTilt() {
        return mGoogleMap == null ? 0 : mGoogleMap.getCameraPosition().tilt;
    }

    public boolean isLoaded() {
        return mGoogleMap != null;
    }

    public Location getMyLocation() {
        return mGoogleMap == null ? null : mGoogleMap.getMyLocation();
    }

    //---------------layers and settings------------------

    public void setMyLocation(final boolean show) {
        whenLoaded(() -> mGoogleMap.setMyLocationEnabled(show));
    }

    public void setBuildingsEnabled(final boolean enabled) {
        whenLoaded(() -> mGoogleMap.setBuildingsEnabled(enabled));
    }

    public void setCompassEnabled(final boolean enabled) {
        whenLoaded(() -> mGoogleMap.getUiSettings().setCompassEnabled(enabled));
    }

    /** Google maps draw no scale bar, so there is nothing to show or hide. */
    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(final boolean enabled) {
        whenLoaded(() -> mGoogleMap.getUiSettings().setTiltGesturesEnabled(enabled));
    }

    public void setZoomEnable(final boolean enabled) {
        whenLoaded(() -> mGoogleMap.getUiSettings().setZoomGesturesEnabled(enabled));
    }

    public void setScrollGesturesEnabled(final boolean enabled) {
        whenLoaded(() -> mGoogleMap.getUiSettings().setScrollGesturesEnabled(enabled));
    }

    public void setRotateGesturesEnabled(final boolean enabled) {
        whenLoaded(() -> mGoogleMap.getUiSettings().setRotateGesturesEnabled(enabled));
    }

    public void setEnableSatellite(final boolean satellite) {
        whenLoaded(() -> mGoogleMap.setMapType(satellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL));
    }

    public void setEnableTraffic(final boolean enabled) {
        whenLoaded(() -> mGoogleMap.setTrafficEnabled(enabled));
    }

    public void setEnableIndoorMap(final boolean enabled) {
        whenLoaded(() -> mGoogleMap.setIndoorEnabled(enabled));
    }

    /** Several of the map's props at once, under their prop names. */
    public void setSetting(JSONObject setting) {
        if (setting == null) {
            return;
        }
        // Each key goes to its own setter, so each one is queued or applied on its own; keys not
        // listed are ignored.
        for (String key : setting.keySet()) {
            switch (key) {
                case "scale": setZoomLevel(setting.getFloatValue(key)); break;
                // Read as strings so that parseFloat can reject a value that is not a number.
                case "minScale": setMinZoom(setting.getString(key)); break;
                case "maxScale": setMaxZoom(setting.getString(key)); break;
                case "rotate": setRotate(setting.getFloatValue(key)); break;
                case "skew": setTilt(setting.getFloatValue(key)); break;
                case "showCompass": setCompassEnabled(setting.getBooleanValue(key)); break;
                case "enableZoom": setZoomEnable(setting.getBooleanValue(key)); break;
                case "enableScroll": setScrollGesturesEnabled(setting.getBooleanValue(key)); break;
                case "enableRotate": setRotateGesturesEnabled(setting.getBooleanValue(key)); break;
                case "enableOverlooking": setTiltGesturesEnabled(setting.getBooleanValue(key)); break;
                case "enableSatellite": setEnableSatellite(setting.getBooleanValue(key)); break;
                case "enableTraffic": setEnableTraffic(setting.getBooleanValue(key)); break;
                // Both keys switch the buildings layer.
                case "enable3D":
                case "enableBuilding": setBuildingsEnabled(setting.getBooleanValue(key)); break;
                case "enableIndoorMap": setEnableIndoorMap(setting.getBooleanValue(key)); break;
                default: break;
            }
        }
    }

    public void setMarkers(final JSONArray markers) {
        // MarkerMgr exists only after load, so the markers wait in the queue.
        whenLoaded(() -> mMarkerMgr.setMarkers(markers));
    }

    public void setPolygon(final JSONArray polygons) {
        whenLoaded(() -> mPolygonMgr.setPolygon(polygons));
    }

    /** Replaces the lines: points, color, width, zIndex. */
    public void setPolyline(final JSONArray polylines) {
        whenLoaded(() -> {
            // Old lines are taken off the map first, so each call replaces the whole set; a null
            // array leaves none.
            for (Polyline polyline : mPolylines) {
                polyline.remove();
            }
            mPolylines.clear();
            for (int i = 0; polylines != null && i < polylines.size(); i++) {
                JSONObject item = polylines.getJSONObject(i);
                if (item == null) {
                    continue;
                }
                // A missing points array gives an empty list, and so a line with no points.
                PolylineOptions options = new PolylineOptions().addAll(MapResourceUtils.crateLatLngs(item.getJSONArray("points")));
                // Options are set only for keys that are present, so the map's own defaults hold
                // otherwise.
                if (item.containsKey("color")) {
                    options.color(MapResourceUtils.getColor(item.getString("color")));
                }
                if (item.containsKey("width")) {
                    options.width(px(item.get("width")));
                }
                if (item.containsKey("zIndex")) {
                    options.zIndex(item.getFloatValue("zIndex"));
                }
                mPolylines.add(mGoogleMap.addPolyline(options));
            }
        });
    }

    /** Replaces the circles: latitude, longitude, radius (metres), color, fillColor, strokeWidth, zIndex. */
    public void setCircles(final JSONArray circles) {
        whenLoaded(() -> {
            for (Circle circle : mCircles) {
                circle.remove();
            }
            mCircles.clear();
            for (int i = 0; circles != null && i < circles.size(); i++) {
                JSONObject item = circles.getJSONObject(i);
                // crateLatLng answers null for a null item or a missing coordinate, so such
                // entries are skipped.
                LatLng center = MapResourceUtils.crateLatLng(item);
                if (center == null) {
                    continue;
                }
                // A missing radius reads as 0 metres.
                CircleOptions options = new CircleOptions().center(center).radius(item.getDoubleValue("radius"));
                if (item.containsKey("color")) {
                    options.strokeColor(MapResourceUtils.getColor(item.getString("color")));
                }
                if (item.containsKey("fillColor")) {
                    options.fillColor(MapResourceUtils.getColor(item.getString("fillColor")));
                }
                if (item.containsKey("strokeWidth")) {
                    options.strokeWidth(px(item.get("strokeWidth")));
                }
                if (item.containsKey("zIndex")) {
                    options.zIndex(item.getFloatValue("zIndex"));
                }
                mCircles.add(mGoogleMap.addCircle(options));
            }
        });
    }

    /** Replaces the controls: images laid over the map at position {left, top, width, height}. */
    public void setControls(JSONArray controls) {
        // Controls are plain child views over the map, not map objects, so they are replaced at
        // once without waiting for the map.
        for (View view : mControls) {
            removeView(view);
        }
        mControls.clear();
        for (int i = 0; controls != null && i < controls.size(); i++) {
            JSONObject item = controls.getJSONObject(i);
            JSONObject position = item == null ? null : item.getJSONObject("position");
            if (position == null) {
                continue;
            }
            final ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            int width = (int) px(position.get("width")), height = (int) px(position.get("height"));
            // A width or height that is missing or not positive falls back to WRAP_CONTENT. For
            // example, no width and a height of 30 gives a view that wraps its width and is px(30)
            // pixels high.
            LayoutParams params = new LayoutParams(width > 0 ? width : LayoutParams.WRAP_CONTENT, height > 0 ? height : LayoutParams.WRAP_CONTENT);
            // left and top become margins inside this FrameLayout.
            params.leftMargin = (int) px(position.get("left"));
            params.topMargin = (int) px(position.get("top"));
            addView(view, params);
            mControls.add(view);
            String icon = item.getString("iconPath");
            if (!PdrUtil.isEmpty(icon)) {
                loadImage(icon, width, height, result -> {
                    // The image may arrive after a later setControls has removed this view; the
                    // contains check keeps it off a view that is gone, and a failed load leaves
                    // the view blank.
                    if (result != null && mControls.contains(view)) {
                        view.setImageBitmap(result);
                    }
                });
            }
        }
    }

    private interface ImageResult {
        void onResult(Bitmap bitmap);
    }

    /** A page image path, resolved like the page's other images; null on failure. */
    private void loadImage(String path, int width, int height, final ImageResult result) {
        // rewriteUri with the "image" type resolves the path the way the page's other images are
        // resolved; width and height go to the loader as given.
        String url = getInstance().rewriteUri(Uri.parse(path), "image").toString();
        FrescoLoadUtil.getInstance().loadImageBitmap(getContext(), url, width, height, new BitmapLoadCallback<Bitmap>() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                result.onResult(bitmap);
            }

            @Override
            public void onFailure(String url, Throwable t) {
                result.onResult(null);
            }
        });
    }

    //---------------methods------------------

    public void translateMarker(JSONObject options, UniJSCallback callback) {
        // Unlike the setters, these methods are not queued: before load the callback is answered
        // with fail straight away.
        if (isLoaded()) {
            mMarkerMgr.translateMarker(options, callback);
        } else {
            answer(callback, false);
        }
    }

    public void moveAlong(JSONObject options, UniJSCallback callback) {
        if (isLoaded()) {
            mMarkerMgr.moveAlongMarker(options, callback);
        } else {
            answer(callback, false);
        }
    }

    /** {markers, clear}: clear replaces every marker, else the markers are added or updated by id. */
    public void addMarkers(JSONObject options, UniJSCallback callback) {
        JSONArray markers = options == null ? null : options.getJSONArray("markers");
        // Null options, a missing markers array or an unloaded map all answer fail and change
        // nothing.
        if (!isLoaded() || markers == null) {
            answer(callback, false);
            return;
        }
        if (options.getBooleanValue("clear")) {
            mMarkerMgr.setMarkers(markers);
        } else {
            mMarkerMgr.addMarkers(markers);
        }
        answer(callback, true);
    }

    /** {markerIds} */
    public void removeMarkers(JSONObject options, UniJSCallback callback) {
        JSONArray ids = options == null ? null : options.getJSONArray("markerIds");
        if (!isLoaded() || ids == null) {
            answer(callback, false);
            return;
        }
        mMarkerMgr.removeMarkers(ids);
        answer(callback, true);
    }

    /** {id, src, bounds: {southwest, northeast}, opacity, zIndex, visible}; the answer comes once the image is in. */
    public void addGroundOverlay(JSONObject options, UniJSCallback callback) {
        groundOverlay(options, callback, true);
    }

    /** The same keys, for an overlay added before; a missing key keeps its value. */
    public void updateGroundOverlay(JSONObject options, UniJSCallback callback) {
        groundOverlay(options, callback, false);
    }

    public void removeGroundOverlay(JSONObject options, UniJSCallback callback) {
        // The overlay also leaves the map; null options or an unknown id answer fail.
        GroundOverlay overlay = options == null ? null : mGroundOverlays.remove(options.getString("id"));
        if (overlay != null) {
            overlay.remove();
        }
        answer(callback, overlay != null);
    }

    private void groundOverlay(final JSONObject o, final UniJSCallback callback, final boolean add) {
        // Every input is read with null options allowed, so a null o reaches the check below with
        // a null id and fails there.
        final String id = o == null ? null : o.getString("id");
        final JSONObject b = o == null ? null : o.getJSONObject("bounds");
        final LatLng sw = b == null ? null : MapResourceUtils.crateLatLng(b.getJSONObject("southwest"));
        final LatLng ne = b == null ? null : MapResourceUtils.crateLatLng(b.getJSONObject("northeast"));
        final LatLngBounds bounds = sw == null || ne == null ? null : new LatLngBounds(sw, ne);
        final String src = o == null ? null : o.getString("src");
        // An add fails when the id is already in use and an update fails when it is not, because
        // add equals containsKey in both cases. An add also needs bounds and src, while an update
        // needs neither. Example: adding id "a" a second time has add true and containsKey true,
        // so it answers fail.
        if (!isLoaded() || id == null || add == mGroundOverlays.containsKey(id) || add && (bounds == null || PdrUtil.isEmpty(src))) {
            answer(callback, false);
            return;
        }
        // Only an update can arrive here without src; the other keys apply at once and the current
        // image stays.
        if (PdrUtil.isEmpty(src)) {
            applyGroundOverlay(id, o, bounds, null);
            answer(callback, true);
            return;
        }
        loadImage(src, 0, 0, bitmap -> {
            // The image loads asynchronously, so the map and the id are checked again. Two adds of
            // the same id can both pass the first check; only the one whose image arrives first
            // adds the overlay, and the other answers fail.
            boolean ok = bitmap != null && isLoaded() && add != mGroundOverlays.containsKey(id);
            if (ok) {
                applyGroundOverlay(id, o, bounds, bitmap);
            }
            answer(callback, ok);
        });
    }

    private void applyGroundOverlay(String id, JSONObject o, LatLngBounds bounds, Bitmap image) {
        GroundOverlay overlay = mGroundOverlays.get(id);
        if (overlay == null) {
            // Only an add reaches this branch, and it always brings both an image and bounds,
            // which a new overlay needs.
            overlay = mGoogleMap.addGroundOverlay(new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromBitmap(image)).positionFromBounds(bounds));
            mGroundOverlays.put(id, overlay);
        } else {
            if (image != null) {
                overlay.setImage(BitmapDescriptorFactory.fromBitmap(image));
            }
            // A null bounds, from an update without bounds or with a corner missing, keeps the
            // overlay's position.
            if (bounds != null) {
                overlay.setPositionFromBounds(bounds);
            }
        }
        if (o.containsKey("opacity")) {
            // The page gives opacity and the map takes transparency: opacity 0.8 becomes
            // transparency 0.2.
            overlay.setTransparency(1 - o.getFloatValue("opacity"));
        }
        if (o.containsKey("zIndex")) {
            overlay.setZIndex(o.getFloatValue("zIndex"));
        }
        if (o.containsKey("visible")) {
            overlay.setVisible(o.getBooleanValue("visible"));
        }
    }

    /** {enableDefaultStyle, zoomOnClick, gridSize}; the markers that join clusters are grouped again. */
    public void initMarkerCluster(JSONObject options, UniJSCallback callback) {
        // The new options replace all earlier ones, and null keeps what was set. Grouping then
        // runs at once; before load it only clears the old cluster markers, and the callback still
        // answers success.
        if (options != null) {
            mClusterOptions = options;
        }
        renderCluster();
        answer(callback, true);
    }

    /** "markerClusterCreate" and "markerClusterClick" answer this callback, kept alive. */
    public void on(String eventName, UniJSCallback callback) {
        // Only those two names are ever read.
        mEventCallbacks.put(eventName, callback);
    }

    //---------------events------------------

    private boolean onMarkerClick(Marker marker) {
        // Checks in order: the page's markers, then their callout markers and label markers, then
        // cluster markers. Answering true consumes the tap so the map's default marker action does
        // not run; false for an unknown marker lets it run.
        GoogleMapMarker item = mMarkerMgr.getMarker(marker);
        if (item != null) {
            // A tap shows this marker's callout, or its title bubble when it has none, and hides the
            // others; a second tap on it hides its callout.
            boolean shown = item.isCalloutShown();
            mMarkerMgr.hideMarkerCallout();
            if (item.getCallout() == null) {
                marker.showInfoWindow();
            } else if (!shown) {
                item.showCallout();
            }
            mComponent.fireEventMapEvent("markertap", markerId(item));
            return true;
        }
        item = mMarkerMgr.getCalloutToWXMarker(marker);
        if (item != null) {
            mComponent.fireEventMapEvent("callouttap", markerId(item));
            return true;
        }
        item = mMarkerMgr.getLabelToWXMarker(marker);
        if (item != null) {
            mComponent.fireEventMapEvent("labeltap", markerId(item));
            return true;
        }
        // A cluster is matched by its underlying map marker, among the clusters drawn by the last
        // grouping.
        for (Map.Entry<ClusterMarker, JSONObject> cluster : mClusters.entrySet()) {
            if (marker.equals(cluster.getKey().getRealMarker())) {
                onClusterClick(cluster.getValue());
                return true;
            }
        }
        return false;
    }

    private static JSONObject markerId(GoogleMapMarker marker) {
        JSONObject detail = new JSONObject();
        detail.put("markerId", marker.getId());
        return detail;
    }

    /**
     * "begin" carries only type and causedBy. "end" adds the centre, the visible bounds, zoom as
     * scale, bearing as rotate and tilt as skew. causedBy reads "gesture" only for a user gesture;
     * every other move reads "update".
     */
    private JSONObject region(GoogleMap map, String type) {
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("causedBy", mMoveReason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE ? "gesture" : "update");
        if ("end".equals(type)) {
            CameraPosition camera = map.getCameraPosition();
            LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
            JSONObject region = new JSONObject();
            region.put("northeast", point(bounds.northeast));
            region.put("southwest", point(bounds.southwest));
            JSONObject detail = new JSONObject();
            detail.put("centerLocation", point(camera.target));
            detail.put("region", region);
            detail.put("scale", camera.zoom);
            detail.put("rotate", camera.bearing);
            detail.put("skew", camera.tilt);
            data.put("detail", detail);
        }
        return data;
    }

    //---------------clusters------------------

    /**
     * Takes every marker the page adds: those with joinCluster are grouped, and one with a
     * clusterId draws the cluster of that id instead of the default cluster marker.
     */
    public void addCluster(JSONArray markers) {
        boolean grouped = false;
        for (int i = 0; i < markers.size(); i++) {
            JSONObject marker = markers.getJSONObject(i);
            if (marker == null) {
                continue;
            }
            // A marker without an id is keyed by its hash code, and the same key again replaces
            // the earlier entry.
            String id = marker.containsKey("id") ? marker.getString("id") : String.valueOf(marker.hashCode());
            // clusterId is checked first, so a marker with both clusterId and joinCluster only
            // draws a cluster and is never grouped itself.
            if (marker.containsKey("clusterId")) {
                mClusterRenders.put(marker.getString("clusterId"), new ClusterRender(id, marker));
            } else if (marker.getBooleanValue("joinCluster")) {
                mClusterPoints.put(id, marker);
                grouped = true;
            }
        }
        // Regrouping redraws everything and applies the renders at its end. When only renders were
        // added, they are laid onto the clusters already drawn.
        if (grouped) {
            renderCluster();
        } else {
            applyClusterRenders();
        }
    }

    /** Drops the markers of these ids from clustering; ids it does not hold are ignored. */
    public void removeCluster(JSONArray ids) {
        Set<String> set = new HashSet<>();
        for (int i = 0; i < ids.size(); i++) {
            set.add(ids.getString(i));
        }
        // Ids are matched against the grouped markers and against the marker id each render came
        // from; regrouping runs only if either one lost an entry.
        boolean changed = mClusterPoints.keySet().removeAll(set);
        changed |= mClusterRenders.values().removeIf(render -> set.contains(render.getMarkerId()));
        if (changed) {
            renderCluster();
        }
    }

    /**
     * Forgets all grouped markers and renders and takes their markers off the map, without
     * regrouping or telling the page.
     */
    public void clearCluster() {
        mClusterPoints.clear();
        mClusterRenders.clear();
        clearClusterMarkers();
    }

    public List<IUniMarker> getClusterAddMarkers() {
        // The live list of everything clustering has put on the map, single markers and cluster
        // markers alike.
        return mClusterAddMarkers;
    }

    public Bitmap getTransparentBitmap() {
        // A 1x1 bitmap made on first use and then shared; clusterIcon uses it when
        // enableDefaultStyle is false.
        if (mTransparentBitmap == null) {
            mTransparentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return mTransparentBitmap;
    }

    private void clearClusterMarkers() {
        // Destroys every marker clustering put on the map and forgets the cluster infos, so taps
        // on old cluster markers match nothing.
        for (IUniMarker marker : mClusterAddMarkers) {
            marker.destroy();
        }
        mClusterAddMarkers.clear();
        mClusters.clear();
    }

    /**
     * Groups the markers that join clusters: one goes into the group of the first marker within
     * gridSize (viewport units, 60 by default) of it on screen. A group of one is drawn as its
     * marker, a larger one as a cluster marker at the group's mean position; the page hears of the
     * clusters through "markerClusterCreate".
     */
    private void renderCluster() {
        // Old markers go first, even when there is no map, so nothing from an earlier grouping
        // stays.
        clearClusterMarkers();
        if (mGoogleMap == null) {
            return;
        }
        // Recorded so that the camera-idle listener regroups only after the zoom changes.
        mClusterZoom = mGoogleMap.getCameraPosition().zoom;
        // gridSize is in viewport units, 60 when unset, and is turned into pixels.
        float grid = px(mClusterOptions.containsKey("gridSize") ? mClusterOptions.get("gridSize") : 60);
        Projection projection = mGoogleMap.getProjection();
        List<Point> firsts = new ArrayList<>();
        List<List<String>> groups = new ArrayList<>();
        // mClusterPoints keeps insertion order, so the marker added first anchors the group for
        // its neighbourhood.
        for (Map.Entry<String, JSONObject> entry : mClusterPoints.entrySet()) {
            LatLng latLng = MapResourceUtils.crateLatLng(entry.getValue());
            if (latLng == null) {
                continue;
            }
            Point p = projection.toScreenLocation(latLng);
            int g = 0;
            // A marker joins the first group whose first marker lies within grid pixels on both
            // axes, a square rather than a circle, and only that first marker is compared. With
            // grid 60 and the first marker at (100,100), one at (140,150) differs by 40 and 50 and
            // joins it. One at (200,100) differs by 100 on x and starts a new group.
            while (g < firsts.size() && (Math.abs(firsts.get(g).x - p.x) > grid || Math.abs(firsts.get(g).y - p.y) > grid)) {
                g++;
            }
            if (g == firsts.size()) {
                firsts.add(p);
                groups.add(new ArrayList<String>());
            }
            groups.get(g).add(entry.getKey());
        }
        JSONArray clusters = new JSONArray();
        for (List<String> group : groups) {
            // A group of one is drawn as a normal marker with its callout and label, and it gets
            // no clusterId.
            if (group.size() == 1) {
                JSONObject data = mClusterPoints.get(group.get(0));
                GoogleMapMarker marker = new GoogleMapMarker(data, this, group.get(0));
                marker.initCalloutAndLabel(data);
                mClusterAddMarkers.add(marker);
                continue;
            }
            // The cluster sits at the plain mean of its markers' coordinates: (10,20) and (12,24)
            // give (11,22).
            double latitude = 0, longitude = 0;
            for (String id : group) {
                latitude += mClusterPoints.get(id).getDoubleValue("latitude");
                longitude += mClusterPoints.get(id).getDoubleValue("longitude");
            }
            LatLng center = new LatLng(latitude / group.size(), longitude / group.size());
            JSONObject info = new JSONObject();
            // clusterIds count only multi-marker groups, from 1, in grouping order. The number is
            // later read back as a string, so a render made with clusterId "2" draws the second
            // cluster.
            info.put("clusterId", clusters.size() + 1);
            info.put("center", point(center));
            info.put("markerIds", new JSONArray(new ArrayList<Object>(group)));
            ClusterMarker clusterMarker = new ClusterMarker(mGoogleMap, clusterIcon(group.size()), center, group.size());
            mClusters.put(clusterMarker, info);
            mClusterAddMarkers.add(clusterMarker);
            clusters.add(info);
        }
        applyClusterRenders();
        UniJSCallback callback = mEventCallbacks.get("markerClusterCreate");
        // The page hears of a grouping only when at least one real cluster exists, and the
        // callback is kept alive for later groupings.
        if (callback != null && !clusters.isEmpty()) {
            Map<String, Object> data = new HashMap<>();
            data.put("clusters", clusters);
            callback.invokeAndKeepAlive(data);
        }
    }

    private void applyClusterRenders() {
        for (Map.Entry<ClusterMarker, JSONObject> cluster : mClusters.entrySet()) {
            // Matches the page's clusterId, read as a string, against the numbered cluster info.
            ClusterRender render = mClusterRenders.get(cluster.getValue().getString("clusterId"));
            if (render != null) {
                cluster.getKey().updateClusterForRender(this, render);
            }
        }
    }

    /** The default cluster marker: a blue disc with the count; transparent when enableDefaultStyle is false. */
    private BitmapDescriptor clusterIcon(int count) {
        // Only an explicit false hides the icon; a missing key gives a null Boolean and keeps the
        // default.
        if (Boolean.FALSE.equals(mClusterOptions.getBoolean("enableDefaultStyle"))) {
            return BitmapDescriptorFactory.fromBitmap(getTransparentBitmap());
        }
        // 40 density-independent pixels: at density 2 that is an 80-pixel square with 32-pixel
        // text.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff1e88e5);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits at the centre minus half of (descent + ascent), which centres the
        // digits vertically.
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /** The page hears of the tap through "markerClusterClick"; with zoomOnClick (the default) the camera fits the cluster's markers. */
    private void onClusterClick(JSONObject cluster) {
        UniJSCallback callback = mEventCallbacks.get("markerClusterClick");
        if (callback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("cluster", cluster);
            callback.invokeAndKeepAlive(data);
        }
        // On unless explicitly false. The camera frames the cluster's markers with gridSize, in
        // pixels, as padding.
        if (!Boolean.FALSE.equals(mClusterOptions.getBoolean("zoomOnClick"))) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (Object id : cluster.getJSONArray("markerIds")) {
                builder.include(MapResourceUtils.crateLatLng(mClusterPoints.get(id.toString())));
            }
            int padding = (int) px(mClusterOptions.containsKey("gridSize") ? mClusterOptions.get("gridSize") : 60);
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }
    }

    //---------------callout cover view------------------

    public void setCoverViewCalloutComponetRef(String ref) {
        mCoverViewCalloutRef = ref;
    }

    public String getCoverViewCalloutComponetRef() {
        return mCoverViewCalloutRef;
    }

    /** {markerId}: that marker's cover-view callout changed, so its image is drawn again. */
    public void updateMarkerCallout(Map info) {
        Object id = info == null ? null : info.get("markerId");
        // Before load there is no MarkerMgr, so the call is ignored.
        if (id != null && mMarkerMgr != null) {
            mMarkerMgr.updateMarkerCallout(id.toString());
        }
    }

    //---------------lifecycle------------------

    public void onPause() {
        mMapView.onPause();
    }

    public void onResume() {
        mMapView.onResume();
    }

    /** Removes everything from the map and stops it; a second call does nothing. */
    public void onDestroy() {
        if (mDestroyed) {
            return;
        }
        // The flag is set first so that map callbacks and new work arriving later are dropped.
        // mGoogleMap is nulled last, which makes isLoaded false and the getters answer their
        // defaults.
        mDestroyed = true;
        mPending.clear();
        if (mMarkerMgr != null) {
            mMarkerMgr.clearMarkers();
        }
        mMapView.onDestroy();
        mGoogleMap = null;
    }
}
