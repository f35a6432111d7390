// Stand-in for the Google Maps renderer (not served): where the camera looks from.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        // Tilt is clamped here; the real class throws IllegalArgumentException for a tilt outside
        // 0 to 90.
        this.tilt = Math.max(0, Math.min(90, tilt));
        this.bearing = (bearing % 360 + 360) % 360;
    }
}
