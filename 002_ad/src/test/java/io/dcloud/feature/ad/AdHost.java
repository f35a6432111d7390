/*
 * Base for the ad feature tests. Before each test it builds a HostActivity, takes its feature
 * manager and webview, and disposes the ad feature so no state carries over. call returns a job's
 * direct result, answer reads the callback scripts the page ran, and loadAd combines the two to
 * get an ad id.
 */
package io.dcloud.feature.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.host.FeatureManager;
import io.dcloud.host.HostActivity;
import io.dcloud.host.HostWebview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/** The host with its page, and the page's calls of the ad feature. */
abstract class AdHost {
    HostActivity host;
    FeatureManager features;
    HostWebview page;

    @Before
    public void start() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        features = host.getFeatureManager();
        page = host.getWebview();
        features.getFeature("ad").dispose(null);
    }

    String call(String action, String args) throws Exception {
        return features.execute(page, "ad", action, new JSONArray(args));
    }

    /** The message of the last callback to callbackId, after its status: "1,{...}". */
    String answer(String callbackId) {
        String answer = null;
        for (String script : page.scripts) {
            int at = script.indexOf("(\"" + callbackId + "\",");
            if (at >= 0) {
                // The + 4 skips the `("`, the id and the `",`, and the string ends at the last
                // comma. For example, `f("cb1",1,{...},false)` gives "1,{...}". Later matches
                // overwrite earlier ones, and the method returns null when there is none.
                answer = script.substring(at + callbackId.length() + 4, script.lastIndexOf(','));
            }
        }
        return answer;
    }

    Object doForFeature(String action, Object args) {
        // Page, feature name, action and arguments travel together as one array.
        return features.processEvent(IMgr.MgrType.FeatureMgr, 10, new Object[]{page, "ad", action, args});
    }

    String loadAd(String options) throws Exception {
        call("getAds", "[\"cbAds\"," + options + "]");
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(answer("cbAds").substring(2)).getJSONArray("ads").getJSONObject(0).getString("__id");
    }
}
