/*
 * Robolectric tests of the ui feature's frame registry. Any ui action records the calling
 * webview's frame, and findWebview, asked through processEvent, finds that webview by app id and
 * frame id until the app is disposed.
 */
package io.dcloud.feature.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.host.FeatureManager;
import io.dcloud.host.HostActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIFeatureTest {
    private HostActivity host;
    private FeatureManager features;
    private String appid;

    @Before
    public void start() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        features = host.getFeatureManager();
        appid = host.getApp().obtainAppId();
    }

    private Object findWebview(String app, String id) {
        // The event carries the webview, the feature and action names, and an {app id, frame id}
        // pair.
        return features.processEvent(IMgr.MgrType.FeatureMgr, 10,
                new Object[]{host.getWebview(), "ui", "findWebview", new String[]{app, id}});
    }

    @Test
    public void findWebviewFindsAWebviewThatReachedTheFeature() {
        // execute answers null; its only effect is recording the frame.
        assertNull(features.execute(host.getWebview(), "ui", "anything", new JSONArray()));
        assertSame(host.getWebview(), findWebview(appid, host.getWebview().obtainFrameId()));
    }

    @Test
    public void findWebviewOfAnUnknownAppOrIdIsNull() {
        // Nothing is found before the first ui call. Afterwards a different app id or a different
        // frame id still finds nothing.
        assertNull(findWebview(appid, "__launch__"));
        features.execute(host.getWebview(), "ui", "anything", new JSONArray());
        assertNull(findWebview("other-app", "__launch__"));
        assertNull(findWebview(appid, "other-id"));
    }

    @Test
    public void disposeDropsTheApp() {
        features.execute(host.getWebview(), "ui", "anything", new JSONArray());
        // dispose forgets the app's frames, so a lookup that worked before is null again.
        features.dispose(appid);
        assertNull(findWebview(appid, "__launch__"));
    }
}
