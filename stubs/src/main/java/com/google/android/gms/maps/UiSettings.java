// Stand-in for the Google Maps renderer (not served): which controls and gestures the map offers.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Only scrollGestures changes what this map does; the real map also honours the other
     * settings.
     */
    private boolean compass = true, zoomGestures = true, scrollGestures = true, rotateGestures = true, tiltGestures = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }
}
