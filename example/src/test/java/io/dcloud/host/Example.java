package io.dcloud.host;

import io.dcloud.common.DHInterface.IMgr;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part under Robolectric: starts the host activity with its webview, then calls the parts as a page would. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        FeatureManager features = host.getFeatureManager();
        HostWebview page = host.getWebview();
        System.out.println("features: " + FeatureManager.featureList().names());

        features.execute(page, "statistic", "eventTrig", new JSONArray("[{\"id\":\"open\"},\"cb1\"]"));
        System.out.println("statistic.eventTrig -> module got: " + HostStatisticsModule.events);

        features.execute(page, "ui", "execute", new JSONArray());
        Object found = features.processEvent(IMgr.MgrType.FeatureMgr, 10,
                new Object[]{page, "ui", "findWebview", new String[]{host.getApp().obtainAppId(), page.obtainFrameId()}});
        System.out.println("ui.findWebview(" + page.obtainFrameId() + ") -> " + (found == page ? "the launch webview" : found));
    }

    @Test
    public void x5() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        com.taobao.weex.WXSDKInstance instance = io.dcloud.feature.weex.WeexInstanceMgr.self().createWeexInstance(host.getWebview());
        instance.setBundleUrl("file:///android_asset/apps/" + host.getApp().obtainAppId() + "/www/index.js");
        com.taobao.weex.ui.action.BasicComponentData data = new com.taobao.weex.ui.action.BasicComponentData("web1", "web", "_root");
        io.dcloud.feature.weex.adapter.webview.WXDCWeb web = (io.dcloud.feature.weex.adapter.webview.WXDCWeb)
                com.taobao.weex.WXSDKEngine.createComponent(instance, instance.getRootComponent(), data);
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) web.getWebView().getWebView()).getChildAt(0);
        org.robolectric.Shadows.shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        web.getWebView().loadDataWithBaseURL("<h1>Hello</h1>");
        System.out.println("web component -> " + web.getWebView().getClass().getSimpleName() + " loads a local page at "
                + org.robolectric.Shadows.shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("web component events -> " + instance.firedEvents);
    }

    @Test
    public void googleMap() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        com.taobao.weex.WXSDKInstance page = io.dcloud.feature.weex.WeexInstanceMgr.self().createWeexInstance(host.getWebview());
        host.addContentView(page.getRootComponent().getHostView(), new android.view.ViewGroup.LayoutParams(-1, -1));
        io.dcloud.feature.uniapp.ui.action.AbsComponentData data = new io.dcloud.feature.uniapp.ui.action.AbsComponentData("map1", "map", "_root");
        data.getAttrs().putAll(com.alibaba.fastjson.JSON.parseObject("{latitude:39.909,longitude:116.397,scale:14,markers:["
                + "{id:'gate',latitude:39.909,longitude:116.397,callout:{content:'Gate',display:'ALWAYS'}},"
                + "{id:'park',latitude:39.925,longitude:116.389,label:{content:'Park'}}]}"));
        data.getEvents().add("updated");
        com.taobao.weex.ui.component.WXComponent map = com.taobao.weex.WXSDKEngine.createComponent(page, page.getRootComponent(), data);
        page.onShowAnimationEnd();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        com.taobao.weex.WXSDKEngine.callMethod(map, "getCenterLocation", new io.dcloud.feature.uniapp.bridge.UniJSCallback() {
            @Override
            public void invoke(Object answer) {
                System.out.println("map.getCenterLocation -> " + answer);
            }

            @Override
            public void invokeAndKeepAlive(Object answer) {
                invoke(answer);
            }
        });
        System.out.println("map events -> " + page.firedEvents);
    }
}
