/*
 * Hosts a Google map inside a uni-app container: initComponentHostView builds a MapLayout holding
 * a UniGoogleMapView, and the map itself is only requested once the page frame has finished its
 * show animation or is already shown. The attribute setters and the JS methods work through that
 * map view, and the setters do nothing while it is still null. Query methods answer through an
 * optional callback with a map whose "type" is "success" or "fail" plus any requested values. The
 * map view reports back through fireEventMapEvent, which turns its events into component events,
 * and activity lifecycle calls and destroy are passed on to the map view.
 */
package io.dcloud.feature.weex.map.google.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.dom.UniCSSConstants;
import io.dcloud.feature.uniapp.layout.UniContentBoxMeasurement;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;
import io.dcloud.feature.uniapp.utils.UniViewUtils;
import io.dcloud.feature.weex.adapter.IWeexMap;
import io.dcloud.feature.weex.extend.DCCoverViewComponent;
import io.dcloud.feature.weex.extend.IDCCoverViewUpdate;
import io.dcloud.feature.weex.map.google.adapter.MapResourceUtils;
import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;
import io.dcloud.feature.weex.map.google.ui.MapLayout;

import java.util.HashMap;
import java.util.Map;

public class UniGMapViewComponent extends UniVContainer<FrameLayout> implements IWeexMap, IDCCoverViewUpdate {
    /**
     * Request code passed with the location permission request in requestPermissions.
     */
    private static final int REQUEST_CODE_MAPVIEW = 11224;
    private UniGoogleMapView mMapView;
    private FrameLayout mMapContainer;
    private String defBackgroundColor = "#f1f1f1";
    /**
     * Construction time in milliseconds; the "updated" event reports the time elapsed since this
     * moment.
     */
    private long mLoadTime = 0;
    /**
     * Default height in pixels, 150 viewport units scaled by the viewport width; it is only
     * computed when no flex style is given.
     */
    private float mDefHeight = 0f;
    private boolean isShowAnimationEnd = false; //判断动画显示是否结束,结束后才能加载Google地图
    private WXSDKInstance.FrameViewEventListener mFrameViewEventListener;

    public UniGMapViewComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        mLoadTime = System.currentTimeMillis();
        // Defaults are written into the style map before layout, so a backgroundColor or flex
        // supplied by the page is kept and only missing ones are filled in.
        if (!basicComponentData.getStyles().containsKey("backgroundColor")) {
            basicComponentData.getStyles().put("backgroundColor", defBackgroundColor);
        }
        if (!basicComponentData.getStyles().containsKey("flex")) {
            // Without a flex style, the measurement below substitutes mDefHeight whenever layout
            // leaves the height undefined; the width is taken as given.
            mDefHeight = UniViewUtils.getRealPxByWidth(150, getInstance().getInstanceViewPortWidthWithFloat());
            setContentBoxMeasurement(new UniContentBoxMeasurement() {
                @Override
                public void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode) {
                    if (UniCSSConstants.isUndefined(height)) {
                        height = mDefHeight;
                    }
                    mMeasureWidth = width;
                    mMeasureHeight = height;
                }

                @Override
                public void layoutBefore() {

                }

                @Override
                public void layoutAfter(float computedWidth, float computedHeight) {

                }
            });
        }
        // The map is only requested once the frame's show animation has ended. If the view already
        // exists, loading starts here. Otherwise createMap sees isShowAnimationEnd and starts it
        // itself. The listener removes itself, so it fires once; destroy removes it if it never fired.
        getInstance().addFrameViewEventListener(mFrameViewEventListener = new WXSDKInstance.FrameViewEventListener() {

            @Override
            public void onShowAnimationEnd() {
                isShowAnimationEnd = true;
                if (mMapView != null) {
                    mMapView.getGoogleMapAsync();
                }
                getInstance().removeFrameViewEventListener(this);
            }
        });
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        // The container must exist before createMap runs, because createMap builds nothing when
        // mMapContainer is null.
        mMapContainer = new MapLayout(context);
        createMap();
        return mMapContainer;
    }

    /**
     * 创建地图
     */
    private void createMap() {
        if (mMapContainer != null) {
            // -1 appends the map; when the container already has children, index 0 places the map
            // first so those children are drawn above it.
            int index = -1;
            if (mMapContainer.getChildCount() > 0) {
                index = 0;
            }
            // A non-empty layerStyle attribute is passed as the Google map ID; when it is absent
            // or empty, the plain constructor builds the view instead.
            if (getAttrs().containsKey("layerStyle")) {
                String mapId = getAttrs().get("layerStyle").toString();
                if (!PdrUtil.isEmpty(mapId)) {
                    GoogleMapOptions googleMapOptions = new GoogleMapOptions().mapId(mapId);
                    mMapView = new UniGoogleMapView(getContext(), googleMapOptions, this);
                }
            }
            if (mMapView == null) {
                mMapView = new UniGoogleMapView(getContext(), this);
            }
            mMapContainer.addView(mMapView, index, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The initial center comes from the latitude and longitude attributes, applied without
            // animation.
            mMapView.setCenter(getAttrs().get("latitude"), getAttrs().get("longitude"), false);
            // Loads now if the show animation already ended or the frame is already visible;
            // otherwise the listener registered in the constructor starts loading later.
            if (isShowAnimationEnd || getInstance().isFrameViewShow()) {
                if (mMapView != null) {
                    mMapView.getGoogleMapAsync();
                }
            }
        }
    }

    @Override
    public void updateAttrs(Map<String, Object> attrs) {
        // super runs first so getAttrs already holds the merged values; both coordinates are read
        // from it, so changing only latitude recenters using the stored longitude.
        super.updateAttrs(attrs);
        if (attrs.containsKey("longitude") || attrs.containsKey("latitude")) {
            if (mMapView != null) {
                mMapView.setCenter(getAttrs().get("latitude"), getAttrs().get("longitude"), false);
            }
        }
    }

    @UniComponentProp(name = "scale")
    public void setScale(float scale) {
        if (mMapView != null) {
            mMapView.setZoomLevel(scale);
        }
    }

    @UniComponentProp(name = "minScale")
    public void setMinScale(String scale) {
        if (mMapView != null) {
            mMapView.setMinZoom(scale);
        }
    }

    @UniComponentProp(name = "maxScale")
    public void setMaxScale(String scale) {
        if (mMapView != null) {
            mMapView.setMaxZoom(scale);
        }
    }

    @UniComponentProp(name = "markers")
    public void setMarkers(JSONArray markers) {
        if (mMapView != null) {
            mMapView.setMarkers(markers);
        }
    }

    @UniComponentProp(name = "polyline")
    public void setPolyline(final JSONArray polylines) throws Exception {
        if (mMapView != null) {
            mMapView.setPolyline(polylines);
        }
    }


    @UniComponentProp(name = "circles")
    public void setCircles(final JSONArray circles) throws Exception {
        if (mMapView != null) {
            mMapView.setCircles(circles);
        }
    }

    @UniComponentProp(name = "controls")
    public void setControls(final JSONArray controls) throws Exception {
        if (mMapView != null) {
            mMapView.setControls(controls);
        }
    }

    @UniComponentProp(name = "includePoints")
    public void setincludePoints(JSONArray includePoints) {
        if (mMapView != null) {
            // The includePoints attribute fits the listed points with zero padding, while the
            // includePoints JS method defaults to 20.
            mMapView.setincludePoints(includePoints, 0);
        }
    }

    @UniComponentProp(name = "showLocation")
    public void showMyLocation(boolean showLocation) {
        if (mMapView != null) {
            // Showing the own location needs showLocation true and permission already held; while
            // a request is pending it stays off, and onGranted in requestPermissions calls back
            // here to turn it on.
            if (showLocation && requestPermissions()) {
                mMapView.setMyLocation(showLocation);
            } else {
                mMapView.setMyLocation(false);
            }
        }
    }

    @UniComponentProp(name = "polygons")
    public void setPolygon(final JSONArray polygon) {
        if (mMapView != null) {
            mMapView.setPolygon(polygon);
        }
    }

    @UniComponentProp(name = "rotate")
    public void setRotate(float rotate) {
        if (mMapView != null) {
            mMapView.setRotate(rotate);
        }
    }

    @UniComponentProp(name = "skew")
    public void setSkew(float skew) {
        if (mMapView != null) {
            // skew is applied as the camera tilt.
            mMapView.setTilt(skew);
        }
    }

    @UniComponentProp(name = "enable3D")
    public void setEnable3D(boolean is3D) {
        if (mMapView != null) {
            // enable3D and enableBuilding drive the same buildings setting, so whichever is
            // applied last decides.
            mMapView.setBuildingsEnabled(is3D);
        }
    }

    @UniComponentProp(name = "showCompass")
    public void setCompass(boolean isCompass) {
        if (mMapView != null) {
            mMapView.setCompassEnabled(isCompass);
        }
    }

    @UniComponentProp(name = "showScale")
    public void showScale(boolean showScale) {
        if (mMapView != null) {
            mMapView.setScaleControlsEnabled(showScale);
        }
    }

    @UniComponentProp(name = "enableOverlooking")
    public void setOverLookingEnable(boolean overLooking) {
        if (mMapView != null) {
            mMapView.setTiltGesturesEnabled(overLooking);
        }
    }

    @UniComponentProp(name = "enableZoom")
    public void setZoomEnable(boolean enableZoom) {
        if (mMapView != null) {
            mMapView.setZoomEnable(enableZoom);
        }
    }

    @UniComponentProp(name = "enableScroll")
    public void setScrollEnable(boolean enableScroll) {
        if (mMapView != null) {
            mMapView.setScrollGesturesEnabled(enableScroll);
        }
    }

    @UniComponentProp(name = "enableRotate")
    public void setRotateEnable(boolean enableRotate) {
        if (mMapView != null) {
            mMapView.setRotateGesturesEnabled(enableRotate);
        }
    }

    @UniComponentProp(name = "enableSatellite")
    public void setEnableSatellite(boolean isSatellite) {
        if (mMapView != null) {
            mMapView.setEnableSatellite(isSatellite);
        }
    }

    @UniComponentProp(name = "enableTraffic")
    public void setEnableTraffic(boolean isTraffic) {
        if (mMapView != null) {
            mMapView.setEnableTraffic(isTraffic);
        }
    }

    @UniComponentProp(name = "enablePoi")
    public void setEnablePoi(boolean isEnable) {

    }

    @UniComponentProp(name = "enableBuilding")
    public void setEnableBuilding(boolean isEnable) {
        if (mMapView != null) {
            mMapView.setBuildingsEnabled(isEnable);
        }
    }

    @UniComponentProp(name = "setting")
    public void setSetting(JSONObject setting) {
        if (mMapView != null) {
            mMapView.setSetting(setting);
        }
    }

    @UniComponentProp(name = "enableIndoorMap")
    public void setEnableIndoorMap(boolean isEnableIndoorMap) {
        if (mMapView != null) {
            mMapView.setEnableIndoorMap(isEnableIndoorMap);
        }
    }

    @UniJSMethod
    public void openMapApp(final JSONObject options, final UniJSCallback callback) {
        // Every path invokes the callback once, if present, with type "success" or "fail".
        Map<String, Object> data = new HashMap<String, Object>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("google.navigation:q=");
            double latitude = options.getDoubleValue("latitude");
            double longitude = options.getDoubleValue("longitude");
            // Coordinates are used only when both are nonzero, and getDoubleValue yields 0 for a
            // missing key; otherwise the destination string is appended, and a missing or empty
            // one reports fail without starting anything.
            if (latitude != 0 && longitude != 0) {
                sb.append(latitude).append(",").append(longitude);
            } else {
                String destination = options.getString("destination");
                if (PdrUtil.isEmpty(destination)) {
                    data.put("type", "fail");
                    if (callback != null) {
                        callback.invoke(data);
                    }
                    return;
                }
                sb.append(destination);
            }
            Uri gmmIntentUri = Uri.parse(sb.toString());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limiting the intent to the Google Maps app makes startActivity throw when that app
            // is absent, and the catch below reports that as fail.
            mapIntent.setPackage("com.google.android.apps.maps");
            getInstance().getContext().startActivity(mapIntent);
            data.put("type", "success");
            if (callback != null) {
                callback.invoke(data);
            }
        } catch (Exception e) {
            data.put("type", "fail");
            if (callback != null) {
                callback.invoke(data);
            }
        }
    }

    @UniJSMethod
    public void getCenterLocation(UniJSCallback callback) {
        // Success carries the latitude and longitude of the map center; a missing view or a null
        // center yields fail.
        Map<String, Object> data = new HashMap<String, Object>();
        if (mMapView != null) {
            LatLng latLng = mMapView.getCenterLatLng();
            if (latLng != null) {
                data.put("type", "success");
                data.put("latitude", latLng.latitude);
                data.put("longitude", latLng.longitude);
            } else {
                data.put("type", "fail");
            }
        } else {
            data.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void getRegion(UniJSCallback callback) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (mMapView != null) {
            // The northeast and southwest corners are put into the result as LatLng objects, not
            // as separate numbers.
            LatLngBounds latLngBounds = mMapView.getLatLngBounds();
            if (latLngBounds != null) {
                data.put("type", "success");
                data.put("northeast", latLngBounds.northeast);
                data.put("southwest", latLngBounds.southwest);
            } else {
                data.put("type", "fail");
            }
        } else {
            data.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void getScale(UniJSCallback callback) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (mMapView != null) {
            float scale = mMapView.getZoom();
            // Only a zoom above zero counts as success.
            if (scale > 0) {
                data.put("type", "success");
                data.put("scale", scale);
            } else {
                data.put("type", "fail");
            }
        } else {
            data.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void getRotate(UniJSCallback callback) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (mMapView != null) {
            float rotate = mMapView.getBearing();
            if (rotate > 0) {
                data.put("type", "success");
                data.put("rotate", rotate);
            } else {
                data.put("type", "fail");
            }
        } else {
            data.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void getSkew(UniJSCallback callback) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (mMapView != null) {
            float skew = mMapView.getTilt();
            if (skew > 0) {
                data.put("type", "success");
                data.put("skew", skew);
            } else {
                data.put("type", "fail");
            }
        } else {
            data.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void includePoints(JSONObject options, final UniJSCallback callback) {
        Map<String, Object> data = new HashMap<String, Object>();
        // Needs a loaded map and non-null options; padding defaults to 20 and otherwise takes only
        // the first element of the padding array, so [40, 10] gives 40.
        if (mMapView != null && mMapView.isLoaded()) {
            if (options != null) {
                JSONArray array = options.getJSONArray("points");
                JSONArray paddings = options.getJSONArray("padding");
                int padding = 20;
                if (paddings != null) {
                    padding = paddings.getIntValue(0);
                }
                mMapView.setincludePoints(array, padding);
                data.put("type", "success");
                data.put("scale", mMapView.getZoom());
            } else {
                data.put("type", "fail");
            }
        } else {
            data.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void moveToLocation(final JSONObject options, final UniJSCallback callback) {
        Map<String, Object> data = new HashMap<String, Object>();
        // Fails unless the map is loaded and options are given; the target point is read from
        // options, the map then moves there with animation, and a null point reports fail.
        if (mMapView != null && mMapView.isLoaded() && options != null) {
            Location location = mMapView.getMyLocation();
            LatLng latLng = null;
            if (options != null) {
                latLng = MapResourceUtils.crateLatLng(options);
            } else if (location != null) {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
            if (latLng != null) {
                mMapView.setCenter(latLng, true);
                data.put("type", "success");
            } else {
                data.put("type", "fail");
            }
        } else {
            data.put("type", "fail");
        }
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void translateMarker(final JSONObject options, final UniJSCallback callback) {
        // This and the following delegating methods pass options and callback straight to the map
        // view, which receives the callback itself.
        mMapView.translateMarker(options, callback);
    }

    @UniJSMethod
    public void moveAlong(final JSONObject options, final UniJSCallback callback) {
        mMapView.moveAlong(options, callback);
    }

    @UniJSMethod
    public void addGroundOverlay(final JSONObject options, final UniJSCallback callback) {
        mMapView.addGroundOverlay(options, callback);
    }

    @UniJSMethod
    public void updateGroundOverlay(final JSONObject options, final UniJSCallback callback) {
        mMapView.updateGroundOverlay(options, callback);
    }

    @UniJSMethod
    public void removeGroundOverlay(final JSONObject options, final UniJSCallback callback) {
        mMapView.removeGroundOverlay(options, callback);
    }

    @UniJSMethod
    public void addMarkers(final JSONObject options, final UniJSCallback callback) {
        mMapView.addMarkers(options, callback);
    }

    @UniJSMethod
    public void addVisualLayer(final JSONObject options, final UniJSCallback callback) {

    }

    @UniJSMethod
    public void removeVisualLayer(final JSONObject options, final UniJSCallback callback) {
    }

    @UniJSMethod
    public void initMarkerCluster(final JSONObject options, final UniJSCallback callback) {
        mMapView.initMarkerCluster(options, callback);
    }

    @UniJSMethod
    public void on(final String eventName, final UniJSCallback callback) {
        mMapView.on(eventName, callback);
    }

    @UniJSMethod
    public void removeMarkers(final JSONObject options, final UniJSCallback callback) {
        mMapView.removeMarkers(options, callback);
    }

    //---------------生命周期------------------
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (mMapView != null) {
            // Pause, resume and destroy of the hosting activity are passed on so the map view
            // follows the activity's lifecycle.
            mMapView.onPause();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        getInstance().removeFrameViewEventListener(mFrameViewEventListener);
        if (mMapView != null) {
            // The map view is destroyed here as well, so removing the component releases it even
            // without an activity destroy.
            mMapView.onDestroy();
        }
    }

    //---------------回调事件------------------
    @Override
    public void fireEventMapEvent(String event, Object obj) {
        Map<String, Object> data = new HashMap<String, Object>();
        switch (event) {
            case "regionchange":
                // regionchange forwards the JSONObject from the map view unchanged, and only when
                // a listener is registered.
                if (containsEvent("regionchange") && (obj instanceof JSONObject)) {
                    fireEvent("regionchange", (JSONObject) obj);
                }
                break;
            case "markertap":
                // markertap and callouttap are fired without checking for a listener; when obj is
                // null the detail key is simply left out.
                if (obj != null) {
                    data.put("detail", obj);
                }
                fireEvent("markertap", data);
                break;
            case "callouttap":
                if (obj != null) {
                    data.put("detail", obj);
                }
                fireEvent("callouttap", data);
                break;
            case "labeltap":
                if (containsEvent("labeltap")) {
                    if (obj != null) {
                        data.put("detail", obj);
                    }
                    fireEvent("labeltap", data);
                }
                break;
            case "tap":
                if (containsEvent("tap")) {
                    if (obj != null) {
                        data.put("detail", obj);
                    }
                    data.put("type", "tap");
                    fireEvent("tap", data);
                }
                break;
            case "updated":
                if (containsEvent("updated")) {
                    // timeStamp is the time since construction, e.g. built at 1000 ms and updated
                    // at 1850 ms gives 850.
                    data.put("timeStamp", (System.currentTimeMillis() - mLoadTime));
                    data.put("type", "updated");
                    fireEvent("updated", data);
                }
                break;
            case "poitap":
                if (containsEvent("poitap")) {
                    // poitap puts detail even when obj is null.
                    data.put("detail", obj);
                    fireEvent("poitap", data);
                }
                break;
            case "userlocationchange":
                if (containsEvent("userlocationchange")) {
                    // Only Location objects are reported, flattened to latitude and longitude.
                    if (obj != null && (obj instanceof Location)) {
                        data.put("latitude", ((Location) obj).getLatitude());
                        data.put("longitude", ((Location) obj).getLongitude());
                        fireEvent("userlocationchange", data);
                    }
                }
                break;
            case "anchorpointtap":
                if (containsEvent("anchorpointtap")) {
                    if (obj != null) {
                        // anchorpointtap fires only with a non-null detail.
                        data.put("detail", obj);
                        fireEvent("anchorpointtap", data);
                    }
                }
                break;
        }
    }

    /**
     * Both fine and coarse location are checked and requested together.
     */
    private static String[] permissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
    };

    private boolean requestPermissions() {
        // Below Android M, permissions granted at install make this return true. From M on, it
        // returns false unless the context is an Activity that already holds both permissions;
        // when permission is missing, a request is started and false is returned at once, with the
        // outcome arriving in the callbacks.
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isGranted = false;
            if (getContext() != null && (getContext() instanceof Activity)) {
                Activity activity = (Activity) getContext();
                isGranted = checkPermissions(activity, permissions);
                if (!isGranted) {
                    PermissionUtil.requestSystemPermissions(activity, permissions, REQUEST_CODE_MAPVIEW, new PermissionUtil.Request() {
                        @Override
                        public void onGranted(String perName) {
                            // The array always contains ACCESS_FINE_LOCATION, so a grant calls
                            // showMyLocation(true) once, which re-checks permission before turning
                            // the location display on.
                            for (int i = 0; i < permissions.length; i++) {
                                String preName = permissions[i];
                                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(preName)) {
                                    showMyLocation(true);
                                }
                            }
                        }

                        @Override
                        public void onDenied(String perName) {
                        }
                    });
                }
            }
        }
        return isGranted;
    }


    /**
     * 检测权限是否全部已授予
     */
    public boolean checkPermissions(Activity context, String[] permissions) {
        // True only if every listed permission is granted; a null or empty array counts as
        // granted.
        boolean isGranted = true;
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                    }
                }
            }
        }
        return isGranted;
    }


    @Override
    public void update(Map info) {
        if (mMapView != null) {
            mMapView.updateMarkerCallout(info);
        }
    }

    @Override
    public void addChild(WXComponent child, int index) {
        super.addChild(child, index);
        // A DCCoverViewComponent child whose slot attribute is "callout" registers its ref with
        // the map view, which must already exist at this point; other children are only added to
        // the container.
        if (child instanceof DCCoverViewComponent && child != null) {
            DCCoverViewComponent coverView = (DCCoverViewComponent) child;
            if (coverView != null && coverView.getAttrs() != null) {
                if (coverView.getAttrs().containsKey("slot") && mMapView != null) {
                    Object slot = coverView.getAttrs().get("slot");
                    if (slot != null) {
                        if (slot.equals("callout")) {
                            mMapView.setCoverViewCalloutComponetRef(coverView.getRef());
                        }
                    }
                }
            }
        }
    }
}
