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
    public void ad() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostWebview page = host.getWebview();
        host.getFeatureManager().execute(page, "ad", "getAds", new JSONArray("[\"cbAds\",{\"adpid\":\"1001\",\"count\":2}]"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("ad.getAds -> " + page.scripts);
    }

    @Test
    public void adComponents() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostWebview page = host.getWebview();
        io.dcloud.feature.weex_ad.DCWXAdPlugin.initPlugin(host.getApplicationContext());
        com.taobao.weex.WXSDKInstance instance = io.dcloud.feature.weex.WeexInstanceMgr.self().createWeexInstance(page);
        host.addContentView(instance.getRootComponent().getHostView(), new android.view.ViewGroup.LayoutParams(-1, -1));
        host.getFeatureManager().execute(page, "ad", "getAds", new JSONArray("[\"cbAds\",{\"adpid\":\"1001\"}]"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        String answer = page.scripts.get(page.scripts.size() - 1);
        String id = new org.json.JSONObject(answer.substring(answer.indexOf("{\"ads\""), answer.lastIndexOf(',')))
                .getJSONArray("ads").getJSONObject(0).getString("__id");
        com.taobao.weex.ui.action.BasicComponentData data = new com.taobao.weex.ui.action.BasicComponentData("ad1", "u-ad", "_root");
        data.getAttrs().put("data", "{\"__id\":\"" + id + "\"}");
        com.taobao.weex.ui.component.WXComponent ad = com.taobao.weex.WXSDKEngine.createComponent(instance, instance.getRootComponent(), data);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("u-ad bound to ad " + id + " -> style height " + ad.getStyles().get("height"));
    }
}
