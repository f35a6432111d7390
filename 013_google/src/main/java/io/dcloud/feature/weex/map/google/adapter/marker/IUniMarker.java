/*
 * Common contract for marker wrappers: release their resources and expose the underlying Google
 * Maps marker.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import com.google.android.gms.maps.model.Marker;

public interface IUniMarker {
    public void destroy();

    public Marker getRealMarker();
}
