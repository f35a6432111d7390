/*
 * Tests the "univerify" one-tap oauth service and its UniVerifyActivity page on the OneTapHost
 * fixture. Actions go through the feature manager, and the page is built from the intent the login
 * started. Answers are read from the last callback script. The cases cover the manifest appId and
 * its absence, preLogin errors shaped by CodeResult, and the style the page receives with image
 * paths made absolute. They also cover the openid built from the stored device id and gyuid, the
 * privacy-terms gate, close and other-login errors, routing of third-party buttons, and HttpUtil's
 * threading.
 */
package io.dcloud.feature.igetui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.g.gysdk.GYResponse;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.oauth.univerify.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeTuiOAuthServiceTest extends OneTapHost {
    /**
     * The uid stored in the "gysdk" preferences, or null when nothing is stored there yet.
     */
    private String gyuid() {
        return host.getSharedPreferences("gysdk", Context.MODE_PRIVATE).getString("gyuid", null);
    }

    @Test
    public void initTakesTheAppIdFromTheManifestAndWithoutOnePreLoginAndLoginAnswer7() throws Exception {
        assertEquals("host-parts-app", service().appId);
        // With the appId cleared on the shared service, both preLogin (code -7) and login
        // (MSG_BUSINESS_PARAMETER_HAS_NOT) fail before any page opens.
        service().appId = "";
        call("preLogin", "cb1", "{}");
        assertEquals(-7, answer("cb1", 9).getInt("code"));
        call("login", "cb2", "{}");
        assertEquals(DOMException.MSG_BUSINESS_PARAMETER_HAS_NOT, answer("cb2", 9).getString("message"));
    }

    @Test
    public void preLoginAnswersTheSdksErrorThroughCodeResultThenSuccess() throws Exception {
        // With the SIM absent, preLogin fails with 30005. The error carries the prelogin string,
        // appid, uid and the SIM state in its metadata.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        call("preLogin", "cb1", "{}");
        JSONObject error = answer("cb1", 9);
        assertEquals(30005, error.getInt("code"));
        assertEquals(host.getString(R.string.dcloud_feature_oauth_univerify_error_msg_by_prelogin_error), error.getString("message"));
        assertEquals("host-parts-app", error.getString("appid"));
        assertEquals(gyuid(), error.getString("uid"));
        assertEquals(TelephonyManager.SIM_STATE_ABSENT, error.getJSONObject("metadata").getInt("simState"));

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        call("preLogin", "cb2", "{}");
        // Once the SIM is ready, preLogin succeeds with an empty object as its payload.
        assertEquals(0, answer("cb2", 1).length());
    }

    @Test
    public void initAuthOptionsHandsTheStyleWithAbsolutePathsToThePage() throws Exception {
        // "static/logo.png" and "/static/close.png" both become "/apps/<boot app>/www/static/…",
        // so a leading slash is not doubled; image keys left out come through as empty strings.
        call("login", "cb", "{\"univerifyStyle\":{\"fullScreen\":true,\"icon\":{\"path\":\"static/logo.png\"},"
                + "\"closeIcon\":{\"path\":\"/static/close.png\"},\"privacyTerms\":{\"checkedImage\":\"static/on.png\"},"
                + "\"buttons\":{\"list\":[{\"iconPath\":\"static/wx.png\"}]}}}");
        // Login hands the page the fullscreen flag and the style as a JSON string in intent
        // extras.
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(UniVerifyActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra(Constants.KEY_FULLSCREEN, false));
        JSONObject style = new JSONObject(page.getStringExtra(Constants.KEY_UNI_VERIFY_STYLE));
        String www = "/apps/" + BaseInfo.sDefaultBootApp + "/www/";
        assertEquals(www + "static/logo.png", style.getJSONObject("icon").getString("path"));
        assertEquals(www + "static/close.png", style.getJSONObject("closeIcon").getString("path"));
        assertEquals(www + "static/on.png", style.getJSONObject("privacyTerms").getString("checkedImage"));
        assertEquals("", style.getJSONObject("privacyTerms").getString("uncheckedImage"));
        assertEquals("", style.getString("backgroundImage"));
        assertEquals(www + "static/wx.png", style.getJSONObject("buttons").getJSONArray("list").getJSONObject(0).getString("iconPath"));
    }

    @Test
    public void loginOnThePageAnswersTheTokenWithTheOpenidOfTheDevice() throws Exception {
        open("{}");
        click(R.id.btn_login);
        JSONObject auth = answer("cb", 1).getJSONObject("authResult");
        // With no stored device id, the openid is "000" followed by the gyuid.
        assertEquals("000" + gyuid(), auth.getString("openid"));
        // The login is also kept in the "report_uni_verify_GYUID" list of the "pdr" bundle, with
        // the same openid and token.
        JSONArray records = new JSONArray(SP.getBundleData("pdr", "report_uni_verify_GYUID"));
        assertEquals(1, records.length());
        assertEquals(auth.getString("openid"), records.getJSONObject(0).getString("openid"));
        assertEquals(auth.getString("access_token"), records.getJSONObject(0).getString("token"));

        // With device id "0123456789abcdefghij" stored, the openid becomes "014", then that id,
        // then the gyuid.
        SP.setBundleData("pdr", "_deviceId", "0123456789abcdefghij");
        open("{}");
        click(R.id.btn_login);
        assertEquals("0140123456789abcdefghij" + gyuid(), answer("cb", 1).getJSONObject("authResult").getString("openid"));
        // The second login leaves the report list at one record.
        assertEquals(1, new JSONArray(SP.getBundleData("pdr", "report_uni_verify_GYUID")).length());
    }

    @Test
    public void uncheckedTermsToastAndStopTheLoginCheckedOnesShowTheSpinner() throws Exception {
        UniVerifyActivity page = open("{\"privacyTerms\":{\"defaultCheckBoxState\":false}}");
        // With the box unchecked, clicking login only shows a toast: the button stays enabled and
        // no answer is sent.
        click(R.id.btn_login);
        assertEquals(host.getString(R.string.dcloud_feature_oauth_univerify_un_checked_toast_text), ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.btn_login).isEnabled());
        assertTrue(host.getWebview().scripts.isEmpty());

        ((CheckBox) page.findViewById(R.id.cb_privacy_protocol)).setChecked(true);
        // Once the box is checked, the click shows the spinner and disables the button until the
        // answer comes.
        click(R.id.btn_login);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_loading).getVisibility());
        assertFalse(page.findViewById(R.id.btn_login).isEnabled());
        answer("cb", 1);
    }

    @Test
    public void closingThePageAnswers30003AndThenItsReceiverIsGone() throws Exception {
        open("{}");
        // The close button answers 30003 with the user-close message.
        click(R.id.iv_close);
        JSONObject error = answer("cb", 9);
        assertEquals(30003, error.getInt("code"));
        assertEquals(host.getString(R.string.dcloud_feature_oauth_univerify_error_msg_by_user_close), error.getString("message"));

        close();
        List<String> scripts = host.getWebview().scripts;
        int answered = scripts.size();
        // After the page is destroyed, a late cancel broadcast adds no script, so the page's
        // receiver went away with it.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent(Constants.ACTION_USER_CANCELLED));
        // LocalBroadcastManager delivers through the main looper, so the looper must be run before
        // counting scripts.
        ShadowLooper.idleMainLooper();
        assertEquals(answered, scripts.size());
    }

    @Test
    public void otherLoginAnswers30002AndAThirdPartyButtonItsOwnCallback() throws Exception {
        // The button's __cb__.id makes its click answer that callback instead of the login
        // callback.
        UniVerifyActivity page = open("{\"fullScreen\":true,\"buttons\":{\"list\":[{\"iconPath\":\"x.png\",\"__cb__\":{\"id\":\"wx1\"}}]}}");
        RecyclerView row = page.findViewById(R.id.rv_3rd_party_login);
        row.getChildAt(0).findViewById(R.id.btn_3rd_party_login).performClick();
        ShadowLooper.idleMainLooper();
        List<String> scripts = host.getWebview().scripts;
        // A third-party click answers "wx1" with status 1, an empty string and keep true, so that
        // callback stays live.
        assertEquals("window.__dcloud_callback&&__dcloud_callback(\"wx1\",1,\"\",true);", scripts.get(scripts.size() - 1));

        click(R.id.tv_other_login);
        // "Other login" answers the login callback with 30002 and finishes the page.
        assertEquals(30002, answer("cb", 9).getInt("code"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeAuthViewAndGetCheckBoxStateReachTheShownPage() throws Exception {
        UniVerifyActivity page = open("{}");
        // getCheckBoxState answers through execute's return value as "true" or "false" and needs
        // no callback id.
        assertEquals("true", call("getCheckBoxState", "", "{}"));
        ((CheckBox) page.findViewById(R.id.cb_privacy_protocol)).setChecked(false);
        assertEquals("false", call("getCheckBoxState", "", "{}"));
        call("closeAuthView", "", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void codeResultNamesErrors30002To30006AndKeepsTheSdksTextOtherwise() throws Exception {
        // The five strings follow codes 30002 to 30006 in order: i = 0 is 30002 and other login, i
        // = 4 is 30006 and the one-tap error.
        int[] texts = {R.string.dcloud_feature_oauth_univerify_error_msg_by_other_login,
                R.string.dcloud_feature_oauth_univerify_error_msg_by_user_close,
                R.string.dcloud_feature_oauth_univerify_error_msg_by_other_error,
                R.string.dcloud_feature_oauth_univerify_error_msg_by_prelogin_error,
                R.string.dcloud_feature_oauth_univerify_error_msg_by_onekeylogin_error};
        // errorCode "E1 ", with its trailing space, is prepended unchanged to whichever text is
        // chosen.
        String msg = "{\"errorCode\":\"E1 \",\"errorDesc\":\"sdk text\",\"metadata\":{\"k\":1}}";
        for (int i = 0; i < texts.length; i++) {
            JSONObject error = new CodeResult("app1", new GYResponse("u1", false, 30002 + i, msg)).obtainErrorJSONObject(service());
            assertEquals("E1 " + host.getString(texts[i]), error.getString("message"));
            assertEquals(30002 + i, error.getInt("code"));
            assertEquals("app1", error.getString("appid"));
            assertEquals("u1", error.getString("uid"));
            assertEquals(1, error.getJSONObject("metadata").getInt("k"));
        }
        // 30010 is outside the named range, so the SDK's errorDesc is kept: "E1 sdk text".
        assertEquals("E1 sdk text", new CodeResult("app1", new GYResponse("u1", false, 30010, msg)).obtainErrorJSONObject(service()).getString("message"));
        // A message that is not JSON is passed through as is.
        assertEquals("plain", new CodeResult(30010, "plain").obtainErrorJSONObject(service()).getString("message"));
        service().appId = "";
        // An empty appId turns even a named code into -7.
        assertEquals(-7, new CodeResult(30002, msg).obtainErrorJSONObject(service()).getInt("code"));
    }

    @Test
    public void httpUtilPostsTheFormOffTheCallingThreadAndFailsOnAnErrorStatus() throws Exception {
        // Port 0 lets the system pick a free loopback port; the handler echoes the request body,
        // with status 200 for "/ok" and 500 for any other path.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The "\A" delimiter makes Scanner return the whole body as one token.
            byte[] form = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, form.length);
            exchange.getResponseBody().write(form);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
            // The caller thread is kept so onSuccess can record whether it ran somewhere else.
            Thread caller = Thread.currentThread();
            BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
            HttpUtil.IHttpCallback callback = new HttpUtil.IHttpCallback() {
                @Override
                public void onSuccess(String body) {
                    answers.add((Thread.currentThread() == caller ? "caller: " : "other: ") + body);
                }

                @Override
                public void onFail(Exception exception) {
                    answers.add(exception);
                }
            };
            HttpUtil.doPost(url + "/ok", Collections.singletonMap("appid", "a&b"), callback);
            // poll waits up to ten seconds and gives null on timeout, which fails the assert;
            // "a&b" arrives as "a%26b" on another thread.
            assertEquals("other: appid=a%26b", answers.poll(10, TimeUnit.SECONDS));
            HttpUtil.doPost(url + "/no", Collections.singletonMap("gyid", "g"), callback);
            // A 500 reply reaches onFail as an IOException whose message is "HTTP 500".
            assertEquals("HTTP 500", ((Exception) answers.poll(10, TimeUnit.SECONDS)).getMessage());
        } finally {
            // The server is stopped even when an assert fails, freeing the port.
            server.stop(0);
        }
    }
}
