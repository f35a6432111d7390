// Stand-in for the Google Maps renderer (not served): like the real one, the descriptor keeps the given bitmap, so the caller must not recycle it while the map uses it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
