// Stand-in for the Google Maps renderer (not served): a polygon the map keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Only remove() exists; the Maps SDK's Polygon also reads and changes its shape and colours.
 */
public final class Polygon {
    private final List<Polygon> mMap;
    private final PolygonOptions options;

    /** The renderer makes polygons (GoogleMap.addPolygon); map is its list of them. */
    public Polygon(List<Polygon> map, PolygonOptions options) {
        mMap = map;
        this.options = options;
    }

    public void remove() {
        mMap.remove(this);
    }
}
