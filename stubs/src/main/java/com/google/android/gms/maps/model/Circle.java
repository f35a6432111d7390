// Stand-in for the Google Maps renderer (not served): a circle the map keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> mMap;
    private final CircleOptions mOptions;

    /** The renderer makes circles (GoogleMap.addCircle); map is its list of them. */
    public Circle(List<Circle> map, CircleOptions options) {
        mMap = map;
        mOptions = options;
    }

    public void remove() {
        mMap.remove(this);
    }
}
