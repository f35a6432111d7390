// Stand-in for the Google Maps renderer (not served): a change of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, float tileSize);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
