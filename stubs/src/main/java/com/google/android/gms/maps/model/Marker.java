// Stand-in for the Google Maps renderer (not served): a marker the map keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Unlike the Maps SDK, whose markers come only from GoogleMap.addMarker, this one has a public
 * constructor, draws nothing and lacks getSnippet().
 */
public final class Marker {
    private final List<Marker> mMap;
    LatLng position;
    String title, snippet;
    BitmapDescriptor icon;
    float zIndex, rotation, alpha, anchorU, anchorV;
    boolean visible, infoWindowShown;

    /** The renderer makes markers (GoogleMap.addMarker); map is its list of markers. */
    public Marker(List<Marker> map, MarkerOptions o) {
        mMap = map;
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icon = o.icon;
        zIndex = o.zIndex;
        rotation = o.rotation;
        alpha = o.alpha;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        visible = o.visible;
    }

    public void remove() {
        mMap.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** The icon's size in px; no icon is the renderer's default pin. */
    public float iconWidth(float density) {
        // The Maps SDK's Marker has no such method; with no icon, a density of 2 gives a 54 by 86
        // pin.
        return icon == null ? 27 * density : icon.image().getWidth();
    }

    public float iconHeight(float density) {
        return icon == null ? 43 * density : icon.image().getHeight();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        infoWindowShown &= visible;
    }

    /** The renderer's own bubble with the title and snippet. */
    public void showInfoWindow() {
        infoWindowShown = visible && title != null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
