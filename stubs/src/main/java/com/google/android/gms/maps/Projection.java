// Stand-in for the Google Maps renderer (not served): Web Mercator between the earth and the view's
// pixels, for the camera's target, zoom and bearing (tilt is not drawn).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LAT = 85.05112878;
    private final CameraPosition mCamera;
    private final int mWidth, mHeight;
    private final double mWorld;

    Projection(CameraPosition camera, int width, int height, float tileSize) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mWorld = tileSize * Math.pow(2, camera.zoom);
    }

    /** x and y of a point on a world of the given size, from 0 (west, north) to size. */
    static double[] world(LatLng p, double size) {
        double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, p.latitude)));
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
        return new double[]{(p.longitude + 180) / 360 * size, y * size};
    }

    static LatLng fromWorld(double x, double y, double size) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }

    public Point toScreenLocation(LatLng location) {
        double[] c = world(mCamera.target, mWorld);
        double[] p = world(location, mWorld);
        double dx = p[0] - c[0];
        dx -= Math.rint(dx / mWorld) * mWorld;
        double dy = p[1] - c[1];
        double a = Math.toRadians(-mCamera.bearing);
        return new Point((int) Math.round(mWidth / 2.0 + dx * Math.cos(a) - dy * Math.sin(a)),
                (int) Math.round(mHeight / 2.0 + dx * Math.sin(a) + dy * Math.cos(a)));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - mWidth / 2.0, sy = point.y - mHeight / 2.0;
        double a = Math.toRadians(mCamera.bearing);
        double[] c = world(mCamera.target, mWorld);
        return fromWorld(c[0] + sx * Math.cos(a) - sy * Math.sin(a), c[1] + sx * Math.sin(a) + sy * Math.cos(a), mWorld);
    }

    public VisibleRegion getVisibleRegion() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (Point corner : new Point[]{new Point(0, 0), new Point(mWidth, 0), new Point(0, mHeight), new Point(mWidth, mHeight)}) {
            builder.include(fromScreenLocation(corner));
        }
        return new VisibleRegion(builder.build());
    }
}
