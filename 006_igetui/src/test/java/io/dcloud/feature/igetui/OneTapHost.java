/*
 * Fixture shared by the one-tap tests: each test gets a fresh HostActivity whose telephony shadow
 * reports a line number. Helpers call the "univerify" service, open UniVerifyActivity from the
 * intent a login started, click its views, and read the last callback script. At most one page
 * controller is live at a time; opening a page closes the previous one, and teardown closes it and
 * broadcasts the page-closed action.
 */
package io.dcloud.feature.igetui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.dcloud.feature.oauth.OAuthFeatureImpl;
import io.dcloud.host.HostActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The host of the one-tap tests: a page calling the oauth feature's "univerify" service, on a device whose SIM has a number. */
abstract class OneTapHost {
    HostActivity host;
    TelephonyManager telephony;
    /**
     * Controller of the page now open, or null when none is.
     */
    private ActivityController<UniVerifyActivity> page;

    @Before
    public void start() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        telephony = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("13800001234");
    }

    /** Closes the page, and tells every receiver of a login whose page never opened that it is closed. */
    @After
    public void closePage() {
        close();
        // Receivers from logins that started a page no test opened are released this way, so they
        // do not outlive the test.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent(Constants.ACTION_LOGIN_PAGE_CLOSED));
        ShadowLooper.idleMainLooper();
    }

    GeTuiOAuthService service() {
        // The same service instance serves every call on this host, so changing its fields, such
        // as appId, affects later calls.
        return (GeTuiOAuthService) ((OAuthFeatureImpl) host.getFeatureManager().getFeature("oauth")).service("univerify");
    }

    String call(String action, String callbackId, String options) throws Exception {
        // Arguments go in the order service id, callback id, then the options object.
        JSONArray args = new JSONArray().put("univerify").put(callbackId).put(new JSONObject(options));
        // The synchronous string execute returns, which getCheckBoxState uses as its answer.
        return host.getFeatureManager().execute(host.getWebview(), "oauth", action, args);
    }

    /** Logs in with that univerifyStyle and opens the page the login starts (closing the one before). */
    UniVerifyActivity open(String style) throws Exception {
        close();
        call("login", "cb", "{\"univerifyStyle\":" + style + "}");
        // Builds the page from the intent the login just started; if login started no activity,
        // there is no intent and this fails.
        page = Robolectric.buildActivity(UniVerifyActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return page.get();
    }

    void close() {
        if (page != null) {
            // The full pause, stop and destroy sequence lets the page run its teardown, including
            // unregistering its receivers.
            page.pause().stop().destroy();
            page = null;
            ShadowLooper.idleMainLooper();
        }
    }

    /** Clicks a view of the page and lets the page's broadcasts arrive. */
    void click(int id) {
        page.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The last answer the page got, for that callback with that status. */
    JSONObject answer(String callbackId, int status) throws Exception {
        List<String> scripts = host.getWebview().scripts;
        // Only the newest script is checked, unlike a check that exactly one answer exists, so
        // earlier answers from the same test do not matter.
        String script = scripts.get(scripts.size() - 1);
        String prefix = "window.__dcloud_callback&&__dcloud_callback(\"" + callbackId + "\"," + status + ",";
        assertTrue(script, script.startsWith(prefix));
        return new JSONObject(script.substring(prefix.length(), script.lastIndexOf(',')));
    }
}
