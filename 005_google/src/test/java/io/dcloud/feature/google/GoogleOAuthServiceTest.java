/*
 * Tests the "google" oauth service end to end. Each call builds a fresh HostActivity and runs an
 * action through its feature manager. When the service launches the sign-in screen, the helper
 * plays a result back through Robolectric's shadow activity. The helper then parses the one
 * callback script the webview recorded. A new host means a new service, so any sign-in that
 * survives from one call to the next must live in the stored GoogleSignIn account. That is why a
 * second login answers at once and logout forces the screen again.
 */
package io.dcloud.feature.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.CommonStatusCodes;

import io.dcloud.host.HostActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleOAuthServiceTest {
    /**
     * Account JSON returned by the sign-in screen; the tests expect its idToken as both
     * access_token and refresh_token and its id as openid and unionid.
     */
    private static final String ACCOUNT = "{\"id\":\"1077\",\"idToken\":\"tok\",\"email\":\"ann@example.com\","
            + "\"displayName\":\"Ann\",\"photoUrl\":\"https://example.com/ann.png\"}";

    /** A page calls oauth.action for the "google" service in a host started anew (so a new service). */
    private static HostActivity call(String action, String callbackId) throws Exception {
        // setup() runs create, start and resume, so the feature manager and webview exist before
        // execute is called.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The oauth arguments are the service id followed by the callback id that the answer
        // script will name.
        host.getFeatureManager().execute(host.getWebview(), "oauth", action, new JSONArray().put("google").put(callbackId));
        return host;
    }

    /** The sign-in screen the service started answers, back through the host's activity result. */
    private static void signInScreenAnswers(HostActivity host, Intent data) {
        // Takes the next pending start-for-result, so each helper call pairs with exactly one
        // sign-in launch the service made.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The result only routes back to the service when this request code matches the one it
        // launched with.
        assertEquals(0x9002, started.requestCode);
        // The result code is always RESULT_OK; the outcome rides in the data extras: an account
        // means signed in, no extras means cancelled, EXTRA_STATUS carries a failure code.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /** The one answer the page got for that callback, with that status. */
    static JSONObject answer(HostActivity host, String callbackId, int status) throws Exception {
        List<String> scripts = host.getWebview().scripts;
        // Exactly one script is required, so a service that answers twice or not at all fails
        // here.
        assertEquals(scripts.toString(), 1, scripts.size());
        // Answer scripts look like __dcloud_callback("cb2",1,{},false): callback id, status (1 for
        // success and 9 for failure in these tests), payload, keep flag.
        String prefix = "window.__dcloud_callback&&__dcloud_callback(\"" + callbackId + "\"," + status + ",";
        assertTrue(scripts.get(0), scripts.get(0).startsWith(prefix));
        // The payload ends at the last comma, the one before the keep flag; lastIndexOf is used
        // because the JSON payload can itself contain commas.
        return new JSONObject(scripts.get(0).substring(prefix.length(), scripts.get(0).lastIndexOf(',')));
    }

    @Test
    public void loginThroughTheSignInScreenAnswersAuthResultAndUserInfo() throws Exception {
        // With no stored account, login must open the sign-in screen, and its answer carries both
        // authResult and userInfo.
        HostActivity host = call("login", "cb1");
        signInScreenAnswers(host, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, ACCOUNT));
        JSONObject result = answer(host, "cb1", 1);
        JSONObject auth = result.getJSONObject("authResult");
        assertEquals("tok", auth.getString("access_token"));
        assertEquals("tok", auth.getString("refresh_token"));
        assertEquals("1077", auth.getString("openid"));
        JSONObject user = result.getJSONObject("userInfo");
        assertEquals("Ann", user.getString("nickname"));
        assertEquals("ann@example.com", user.getString("email"));
        assertEquals("https://example.com/ann.png", user.getString("headimgurl"));
    }

    @Test
    public void aSignedInAccountAnswersAtOnce() throws Exception {
        // The first host's sign-in stores the account that the later, separate hosts read.
        signInScreenAnswers(call("login", "cb1"), new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, ACCOUNT));

        // This fresh service finds the stored account and answers without starting a screen;
        // answer() would fail if a screen result were still needed.
        HostActivity login = call("login", "cb2");
        JSONObject result = answer(login, "cb2", 1);
        assertEquals("1077", result.getJSONObject("authResult").getString("unionid"));
        // The immediate answer carries only authResult; userInfo comes from getUserInfo.
        assertFalse(result.has("userInfo"));

        // getUserInfo on another fresh host also answers from the stored account.
        HostActivity userInfo = call("getUserInfo", "cb3");
        assertEquals("Ann", answer(userInfo, "cb3", 1).getJSONObject("userInfo").getString("nickname"));
    }

    @Test
    public void aCancelledLoginFailsWith1002AndAFailedGetUserInfoAnswersTheStateSoFar() throws Exception {
        HostActivity login = call("login", "cb1");
        // An empty result intent counts as cancelled: code -1002 and a message beginning with
        // CommonStatusCodes.CANCELED and a colon.
        signInScreenAnswers(login, new Intent());
        JSONObject error = answer(login, "cb1", 9);
        assertEquals(-1002, error.getInt("code"));
        assertTrue(error.getString("message"), error.getString("message").startsWith(CommonStatusCodes.CANCELED + ":"));

        // No account was stored by the cancel, so getUserInfo has to launch the screen again.
        HostActivity userInfo = call("getUserInfo", "cb2");
        signInScreenAnswers(userInfo, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR));
        // A failed getUserInfo answers an empty object, and no account is stored afterwards.
        assertEquals(0, answer(userInfo, "cb2", 9).length());
        assertNull(GoogleSignIn.getLastSignedInAccount(userInfo));
    }

    @Test
    public void eachSignInResultAnswersOnlyTheCallThatAskedForIt() throws Exception {
        // Three launches on one host: the two cancelled results answer cb1 and cb2 once each, and
        // the account result answers only cb3, giving three scripts in total.
        HostActivity host = call("getUserInfo", "cb1");
        signInScreenAnswers(host, new Intent());
        host.getFeatureManager().execute(host.getWebview(), "oauth", "login", new JSONArray("[\"google\",\"cb2\"]"));
        signInScreenAnswers(host, new Intent());
        host.getFeatureManager().execute(host.getWebview(), "oauth", "login", new JSONArray("[\"google\",\"cb3\"]"));
        signInScreenAnswers(host, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, ACCOUNT));
        List<String> scripts = host.getWebview().scripts;
        assertEquals(scripts.toString(), 3, scripts.size());
        // Script index 2 must belong to cb3 with status 1, so the earlier callbacks were not
        // answered again.
        assertTrue(scripts.get(2), scripts.get(2).contains("(\"cb3\",1,"));
    }

    @Test
    public void logoutClearsAnswersAndSignsOut() throws Exception {
        HostActivity login = call("login", "cb1");
        signInScreenAnswers(login, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, ACCOUNT));
        // Logout answers an empty object with status 1 and keep false; it is script index 1
        // because the login answer is index 0.
        login.getFeatureManager().execute(login.getWebview(), "oauth", "logout", new JSONArray("[\"google\",\"cb2\"]"));
        assertEquals("window.__dcloud_callback&&__dcloud_callback(\"cb2\",1,{},false);", login.getWebview().scripts.get(1));

        HostActivity again = call("login", "cb3");
        // A login after logout launches the sign-in screen again, so logout cleared the stored
        // account.
        assertEquals(0x9002, shadowOf(again).getNextStartedActivityForResult().requestCode);
    }
}
