/*
 * Shows one cluster point on a Google map, first as a plain marker centred on its position, later
 * optionally swapped for a GoogleMapMarker built from custom marker data. getRealMarker and
 * destroy act on whichever of the two is current, preferring the custom one, while mMarkerCount
 * records how many items the cluster holds.
 */
package io.dcloud.feature.weex.map.google.adapter.cluster;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.weex.map.google.adapter.marker.GoogleMapMarker;
import io.dcloud.feature.weex.map.google.adapter.marker.IGoogleMapMaker;
import io.dcloud.feature.weex.map.google.adapter.marker.IUniMarker;

public class ClusterMarker implements IUniMarker {
    private Marker mMarker;
    private GoogleMapMarker mDiyMarker;
    private int mMarkerCount = 0;//当前的数量

    public ClusterMarker(GoogleMap map, BitmapDescriptor bitmapDescriptor, LatLng latLng, int markerCount) {
        this.mMarkerCount = markerCount;
        MarkerOptions option = new MarkerOptions();
        // An anchor of (0.5, 0.5) puts the icon's centre, not its bottom edge, on the cluster
        // position.
        option.anchor(0.5f, 0.5f).icon(bitmapDescriptor).position(latLng);
        this.mMarker = map.addMarker(option);
    }

    public void updateIcon(BitmapDescriptor bitmapDescriptor, int markerCount) {
        // Once a custom marker exists, the cluster icon is left alone, but the new count is still
        // stored.
        if (mDiyMarker == null) {
            if (this.mMarker != null) {
                this.mMarker.setIcon(bitmapDescriptor);
            }
        }
        this.mMarkerCount = markerCount;
    }

    /**
     * Removes the plain marker and any previous custom marker, then builds a new custom marker
     * from clusterData. An empty iconPath is written back into the marker data as "transparent"
     * before construction, and that marker then gets the map view's transparent bitmap as its
     * icon.
     */
    public void updateClusterForRender(IGoogleMapMaker iGoogleMapMaker, ClusterRender clusterData) {
        if (this.mMarker != null) {
            mMarker.remove();
            this.mMarker = null;
        }
        if (mDiyMarker != null) {
            mDiyMarker.destroy();
        }
        String iconPath = clusterData.getMarkerData().getString("iconPath");
        if (PdrUtil.isEmpty(iconPath)) {
            iconPath = "transparent";
            clusterData.getMarkerData().put("iconPath", iconPath);
        }
        mDiyMarker = new GoogleMapMarker(clusterData.getMarkerData(), iGoogleMapMaker, clusterData.getMarkerId());
        if ("transparent".equals(iconPath)) {
            mDiyMarker.getRealMarker().setIcon(BitmapDescriptorFactory.fromBitmap(iGoogleMapMaker.getGoogleMapView().getTransparentBitmap()));
        }
    }

    @Override
    public Marker getRealMarker() {
        // The custom marker takes precedence, so callers get it rather than the removed plain one.
        if (this.mDiyMarker != null) {
            return mDiyMarker.getRealMarker();
        }
        return mMarker;
    }

    @Override
    public void destroy() {
        if (mDiyMarker != null) {
            mDiyMarker.destroy();
            mDiyMarker = null;
        }
        if (this.mMarker != null) {
            this.mMarker.remove();
            this.mMarker = null;
        }
    }

    public int getMarkerCount() {
        return mMarkerCount;
    }
}
