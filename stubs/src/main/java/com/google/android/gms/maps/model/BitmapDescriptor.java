// Stand-in for the Google Maps renderer (not served): an image for a marker or overlay.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The bitmap as the renderer draws it; like a canvas, it fails on a recycled one. */
    Bitmap image() {
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Canvas: trying to use a recycled bitmap " + bitmap);
        }
        return bitmap;
    }
}
