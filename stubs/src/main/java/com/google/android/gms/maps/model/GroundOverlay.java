// Stand-in for the Google Maps renderer (not served): an image laid on the map until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> mMap;
    private final GroundOverlayOptions mOptions;

    /** The renderer makes overlays (GoogleMap.addGroundOverlay); map is its list of them. */
    public GroundOverlay(List<GroundOverlay> map, GroundOverlayOptions options) {
        mMap = map;
        mOptions = options;
    }

    public void setImage(BitmapDescriptor image) {
        mOptions.image = image;
    }

    public void setPositionFromBounds(LatLngBounds bounds) {
        mOptions.bounds = bounds;
    }

    public float getTransparency() {
        return mOptions.transparency;
    }

    public void setTransparency(float transparency) {
        mOptions.transparency = transparency;
    }

    public void setZIndex(float zIndex) {
        mOptions.zIndex = zIndex;
    }

    public boolean isVisible() {
        return mOptions.visible;
    }

    public void setVisible(boolean visible) {
        mOptions.visible = visible;
    }

    public void remove() {
        mMap.remove(this);
    }
}
