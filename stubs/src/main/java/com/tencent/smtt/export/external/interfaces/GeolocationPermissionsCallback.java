// Stand-in for the X5 browser engine's geolocation answer (the engine is not in the repo).
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
