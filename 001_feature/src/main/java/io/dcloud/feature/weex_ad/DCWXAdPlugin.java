/*
 * Registers the ad components with the Weex engine under their tag names and with WeexInstanceMgr
 * under a second set of names: u-ad pairs with ad and u-ad-draw with ad-draw, while the
 * content-page and drama components use the same name in both. One try covers all registrations,
 * so a WXException stops the remaining ones and is only printed.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.feature.ad.content.AdContentPageComponent;
import io.dcloud.feature.ad.drama.AdDramaPageComponent;
import io.dcloud.feature.ad.draw.DCAdDraw;
import io.dcloud.feature.weex.WeexInstanceMgr;

public class DCWXAdPlugin {
    public static void initPlugin(Context appContext) {
        try {
            // adaptation u-ad
            WXSDKEngine.registerComponent("u-ad", DCWXAd.class);
            WeexInstanceMgr.self().addComponentByName("ad", DCWXAd.class);
            // adaptation Draw
            WXSDKEngine.registerComponent("u-ad-draw", DCAdDraw.class);
            WeexInstanceMgr.self().addComponentByName("ad-draw", DCAdDraw.class);
            WXSDKEngine.registerComponent("ad-content-page", AdContentPageComponent.class);
            WeexInstanceMgr.self().addComponentByName("ad-content-page", AdContentPageComponent.class);
            WXSDKEngine.registerComponent("ad-drama", AdDramaPageComponent.class);
            WeexInstanceMgr.self().addComponentByName("ad-drama", AdDramaPageComponent.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
