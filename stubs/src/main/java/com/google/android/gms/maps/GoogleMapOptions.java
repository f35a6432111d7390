// Stand-in for the Google Maps renderer (not served): options of a new map view.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private String mapId;

    /** The cloud-styled map to show. */
    public GoogleMapOptions mapId(String mapId) {
        this.mapId = mapId;
        return this;
    }

    public String getMapId() {
        return mapId;
    }
}
