// Stand-in for the Google Maps renderer (not served): a line the map keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Only getColor() and remove() exist, unlike the Maps SDK's Polyline.
 */
public final class Polyline {
    private final List<Polyline> mMap;
    private final PolylineOptions mOptions;

    /** The renderer makes lines (GoogleMap.addPolyline); map is its list of them. */
    public Polyline(List<Polyline> map, PolylineOptions options) {
        mMap = map;
        mOptions = options;
    }

    public int getColor() {
        return mOptions.color;
    }

    public void remove() {
        mMap.remove(this);
    }
}
