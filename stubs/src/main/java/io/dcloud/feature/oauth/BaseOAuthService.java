// Stand-in for the runtime's oauth framework: the base of a sign-in service (the runtime's core is not in the repo).
package io.dcloud.feature.oauth;

import android.content.Context;

import io.dcloud.common.DHInterface.BaseFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A page's call reaches a service as (webview, [service id, callback id, options]); the answer goes to that callback. */
public class BaseOAuthService extends BaseFeature.BaseModule {
    protected String id;
    protected String description;
    protected boolean nativeClient;
    protected JSONObject authResult;
    protected JSONObject userInfo;
    protected IWebview mLoginWebViewImpl;
    protected String mLoginCallbackId;

    public void init(Context context) {
    }

    /** Keeps the page and its callback for the answer. */
    private void keep(IWebview webview, JSONArray args) {
        mLoginWebViewImpl = webview;
        mLoginCallbackId = args.optString(1);
    }

    /** Takes the page's options (args[2]) before the sign-in starts. */
    public void login(IWebview webview, JSONArray args) {
        keep(webview, args);
        JSONObject options = args.optJSONObject(2);
        initAuthOptions(options == null ? new JSONObject() : options);
    }

    public void getUserInfo(IWebview webview, JSONArray args) {
        keep(webview, args);
    }

    public void logout(IWebview webview, JSONArray args) {
        keep(webview, args);
    }

    public void preLogin(IWebview webview, JSONArray args) {
        keep(webview, args);
    }

    public void initAuthOptions(JSONObject options) {
    }

    public void closeAuthView(IWebview webview, JSONArray args) {
    }

    public boolean getCheckBoxState() {
        return false;
    }

    protected void onLoginFinished(JSONObject msg, boolean suc) {
        answer(msg, suc);
    }

    protected void onGetUserInfoFinished(JSONObject msg, boolean suc) {
        answer(msg, suc);
    }

    protected void onLogoutFinished(JSONObject msg, boolean suc) {
        answer(msg, suc);
    }

    protected void onPreLoginFinished(JSONObject msg, boolean suc) {
        answer(msg, suc);
    }

    private void answer(JSONObject msg, boolean suc) {
        JSUtil.execCallback(mLoginWebViewImpl, mLoginCallbackId, msg, suc ? JSUtil.OK : JSUtil.ERROR, false);
    }

    /** The service's state for a page: {authResult, userInfo}, each left out while null. */
    protected JSONObject makeResultJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("authResult", authResult);
            result.put("userInfo", userInfo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    protected JSONObject makeResultJSONObject() {
        return makeResultJson();
    }

    /** The runtime's error object, {code, message}. */
    public JSONObject getErrorJsonbject(int code, String msg) {
        try {
            return new JSONObject(DOMException.toJSON(code, msg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in keeps the sign-in only in authResult and userInfo. */
    protected void removeToken() {
        authResult = null;
        userInfo = null;
    }
}
