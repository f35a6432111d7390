// Stand-in for the Google Maps renderer (not served): the part of the earth the view shows.
package com.google.android.gms.maps.model;

/**
 * Lacks the Maps SDK's four corner fields; only latLngBounds is kept.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
