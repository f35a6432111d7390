/*
 * Supplies a marker with its Weex SDK instance and the Google map view it belongs to.
 */
package io.dcloud.feature.weex.map.google.adapter.marker;

import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.weex.map.google.adapter.UniGoogleMapView;

public interface IGoogleMapMaker {
    WXSDKInstance getInstance();

    UniGoogleMapView getGoogleMapView();
}
