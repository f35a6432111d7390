// Stand-in for the Google Maps renderer (not served): options of a new map view.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    /** The cloud-styled map to show; the stand-in draws no styles. */
    public GoogleMapOptions mapId(String mapId) {
        return this;
    }
}
