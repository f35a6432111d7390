// Stand-in for the Google Maps renderer (not served): the camera changes code can ask for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((c, w, h, t) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((c, w, h, t) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((c, w, h, t) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    /** The largest zoom that shows the box inside the map, padding px on each side; north up, no tilt. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((c, w, h, t) -> {
            if (w <= 0 || h <= 0) {
                throw new IllegalStateException("Map size can't be 0");
            }
            double[] sw = Projection.world(bounds.southwest, t);
            double[] ne = Projection.world(bounds.northeast, t);
            double spanX = Math.max(ne[0] - sw[0], 1e-9), spanY = Math.max(sw[1] - ne[1], 1e-9);
            double fit = Math.min(Math.max(w - 2 * padding, 1) / spanX, Math.max(h - 2 * padding, 1) / spanY);
            LatLng center = Projection.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, t);
            return new CameraPosition(center, (float) (Math.log(fit) / Math.log(2)), 0, 0);
        });
    }
}
