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
}
