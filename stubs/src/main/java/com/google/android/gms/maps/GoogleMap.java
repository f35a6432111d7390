// Stand-in for the Google Maps renderer (not served): keeps its markers, shapes, overlays, camera,
// settings and listeners; taps on its view reach the marker, the location dot or the map under them,
// and it follows the device's location while that layer is on and the view is resumed.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnPoiClickListener {
        void onPoiClick(PointOfInterest poi);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    /** What the map shows, in the order it was added. */
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polygon> polygons = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    public final List<GroundOverlay> groundOverlays = new ArrayList<>();

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float mMinZoom = 2, mMaxZoom = 21;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTraffic, mBuildings = true, mIndoor = true, mMyLocationEnabled, mResumed, mIdlePosted;
    private Location mMyLocation;
    private OnMarkerClickListener mMarkerClick;
    private OnMapClickListener mMapClick;
    private OnPoiClickListener mPoiClick;
    private OnCameraMoveStartedListener mMoveStarted;
    private OnCameraIdleListener mIdle;
    private OnMyLocationChangeListener mMyLocationChange;
    private OnMyLocationClickListener mMyLocationClick;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
            if (mMyLocationChange != null) {
                mMyLocationChange.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(groundOverlays, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, shape and overlay. */
    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        circles.clear();
        groundOverlays.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), tileSize());
    }

    public void moveCamera(CameraUpdate update) {
        move(update.change.apply(mCamera, mView.getWidth(), mView.getHeight(), tileSize()),
                OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Ends where moveCamera would; the move is not drawn in steps. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Puts the camera there (zoom kept within the limits); the idle listener hears of it once the moves settle. */
    void move(CameraPosition position, int reason) {
        float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, position.zoom));
        mCamera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (mMoveStarted != null) {
            mMoveStarted.onCameraMoveStarted(reason);
        }
        if (!mIdlePosted) {
            mIdlePosted = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                mIdlePosted = false;
                if (mIdle != null) {
                    mIdle.onCameraIdle();
                }
            });
        }
    }

    public void setMinZoomPreference(float zoom) {
        mMinZoom = Math.max(2, zoom);
        keepZoomInLimits();
    }

    public void setMaxZoomPreference(float zoom) {
        mMaxZoom = Math.min(21, zoom);
        keepZoomInLimits();
    }

    private void keepZoomInLimits() {
        if (mCamera.zoom < mMinZoom || mCamera.zoom > mMaxZoom) {
            move(mCamera, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public boolean isTrafficEnabled() {
        return mTraffic;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTraffic = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        mBuildings = enabled;
    }

    /**
     * Always returns true here; the real map returns false when indoor maps can't be turned on.
     */
    public boolean setIndoorEnabled(boolean enabled) {
        mIndoor = enabled;
        return true;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** Shows the device's location; needs the location permission, like the real map. */
    public void setMyLocationEnabled(boolean enabled) {
        // Here the permission is checked only through LocationManager, and only while the view is
        // resumed; the real map throws SecurityException as soon as the layer is enabled without
        // it.
        mMyLocationEnabled = enabled;
        followLocation();
    }

    public Location getMyLocation() {
        return mMyLocationEnabled ? mMyLocation : null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClick = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClick = listener;
    }

    /**
     * Kept but never called, since this map has no points of interest to tap; the real map calls
     * it when a labelled place is tapped.
     */
    public void setOnPoiClickListener(OnPoiClickListener listener) {
        mPoiClick = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mMoveStarted = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mIdle = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChange = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        mMyLocationClick = listener;
    }

    float tileSize() {
        return 256 * mView.getResources().getDisplayMetrics().density;
    }

    /** The view is resumed or paused: the location layer follows the device only while resumed. */
    void setResumed(boolean resumed) {
        mResumed = resumed;
        followLocation();
    }

    private void followLocation() {
        LocationManager manager = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(mLocationListener);
        if (mMyLocationEnabled && mResumed) {
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                mMyLocation = last;
            }
            // Only GPS fixes, at most about one a second, reach the layer here; the real layer
            // takes its fixes from the fused location provider.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener, Looper.getMainLooper());
        }
    }

    /** A tap at (x, y) px of the view: the topmost visible marker whose icon is there, else the location dot, else the map. */
    void tap(int x, int y) {
        Projection projection = getProjection();
        float density = mView.getResources().getDisplayMetrics().density;
        Marker hit = null;
        for (Marker marker : markers) {
            if (!marker.isVisible() || (hit != null && hit.getZIndex() > marker.getZIndex())) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            float w = marker.iconWidth(density), h = marker.iconHeight(density);
            float left = p.x - marker.getAnchorU() * w, top = p.y - marker.getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                hit = marker;
            }
        }
        if (hit != null) {
            // When the listener is missing or returns false, this map only opens the info window;
            // the real map also moves the camera so that the marker is centred.
            if (mMarkerClick == null || !mMarkerClick.onMarkerClick(hit)) {
                hit.showInfoWindow();
            }
            return;
        }
        Location location = getMyLocation();
        if (location != null) {
            Point p = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            if (Math.hypot(p.x - x, p.y - y) <= 12 * density) {
                if (mMyLocationClick != null) {
                    mMyLocationClick.onMyLocationClick(location);
                }
                return;
            }
        }
        if (mMapClick != null) {
            mMapClick.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    /** A drag by (dx, dy) px moves the camera the other way, when scrolling is allowed. */
    void drag(float dx, float dy) {
        if (mUiSettings.isScrollGesturesEnabled()) {
            Point center = new Point((int) (mView.getWidth() / 2f - dx), (int) (mView.getHeight() / 2f - dy));
            LatLng target = getProjection().fromScreenLocation(center);
            move(new CameraPosition(target, mCamera.zoom, mCamera.tilt, mCamera.bearing), OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }
}
