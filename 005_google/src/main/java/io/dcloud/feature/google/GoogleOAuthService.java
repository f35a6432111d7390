/*
 * Connects Google Sign-In on Android to the DCloud OAuth plugin base class. init builds a sign-in
 * client that requests the user's email. login and getUserInfo first reuse the last signed-in
 * account; if there is none, they launch Google's sign-in activity and catch its result with an
 * activity-result listener that removes itself after one answer. Every success path fills the
 * shared authResult and, except login's cached path, userInfo before calling the base class's
 * finish callback. logout clears both fields, and init must run first because the other methods
 * rely on mContext and mGoogleSignInClient.
 */
package io.dcloud.feature.google;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.oauth.BaseOAuthService;
import io.dcloud.feature.oauth.google.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleOAuthService extends BaseOAuthService {

    private Context mContext;

    // 配置插件信息并初始化SDK
    @Override
    public void init(Context context) {
        super.init(context);
        // Kept for the later GoogleSignIn calls, which all take this context rather than the
        // application context used for the description string.
        mContext = context;
        id = "google";
        description = DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_google_plugin_description);
        // 原生客户端登陆
        nativeClient = true;
        // 初始化SDK
        initSDK();
    }

    /**
     * Any exception while building the options or client is swallowed, leaving mGoogleSignInClient
     * unset.
     */
    private void initSDK() {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
        } catch (Exception e) {
        }
    }

    public void initAuthOptions(JSONObject rootLoginOptions) {
    }

    //请求码
    final int RC_SIGN_IN = 0x9002;
    /**
     * Assigned only in initSDK; used to build the sign-in intent and to revoke access and sign
     * out.
     */
    GoogleSignInClient mGoogleSignInClient;

    @Override
    public void login(IWebview pWebViewImpl, JSONArray pJsArgs) {
        super.login(pWebViewImpl, pJsArgs);
        // A non-null account means the user already signed in to this app, so the result is
        // answered at once without showing any UI.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        if (account == null) {

            // Registered before startActivityForResult so the activity result cannot arrive with
            // no listener waiting; results from other request codes also reach it and are ignored
            // by the RC_SIGN_IN check.
            pWebViewImpl.obtainApp().registerSysEventListener(new ISysEventListener() {
                @Override
                public boolean onExecute(SysEventType pEventType, Object pArgs) {
                    // The activity-result event arrives as an array of request code, result code
                    // and data Intent, in that order.
                    Object[] objcts = (Object[]) pArgs;
                    int requestCode = (int) objcts[0];
                    int resultCode = (int) objcts[1];
                    Intent ht = (Intent) objcts[2];

                    if (pEventType == ISysEventListener.SysEventType.onActivityResult && requestCode == RC_SIGN_IN) {
                        ht.getBundleExtra("result");
                        if (requestCode == RC_SIGN_IN) {
                            // Answered once: the next sign-in registers its own listener.
                            pWebViewImpl.obtainApp().unregisterSysEventListener(this, SysEventType.onActivityResult);
                            // The Task returned from this call is always completed, no need to attach
                            // a listener.
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(ht);
                            // The Intent is handed to Google's parser whatever the result code, so
                            // a cancelled sign-in surfaces as an ApiException in
                            // handleSignInResult.
                            handleSignInResult(task);
                        }
                    }
                    return false;
                }
            }, ISysEventListener.SysEventType.onActivityResult);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The sign-in screen is started from the webview's activity, so its result comes back
            // through that app's activity-result event with code RC_SIGN_IN.
            pWebViewImpl.getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            // On this cached path only authResult is refreshed; userInfo keeps whatever value an
            // earlier call left in it.
            authResult = getGoogleAuthResult(account);
            JSONObject sucJSON = makeResultJSONObject();
            onLoginFinished(sucJSON, true);
        }
    }

    /**
     * The ID token is written as both access_token and refresh_token, and the account id as both
     * openid and unionid. A JSONException is only logged, so the caller may get a partly filled
     * object.
     */
    private JSONObject getGoogleAuthResult(GoogleSignInAccount googleSignInAccount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", googleSignInAccount.getIdToken());
            jsonObject.put("refresh_token", googleSignInAccount.getIdToken());
            jsonObject.put("openid", googleSignInAccount.getId());
            jsonObject.put("unionid", googleSignInAccount.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * getResult(ApiException.class) either returns the account or throws the ApiException carried
     * by the task, so the catch block is the single failure path.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            authResult = getGoogleAuthResult(account);
            userInfo = new JSONObject();
            try {
                // The keys headimgurl, nickname, openid, unionid and email are the fields
                // makeResultJSONObject reports to the caller as user info.
                userInfo.put("headimgurl", account.getPhotoUrl());
                userInfo.put("nickname", account.getDisplayName());
                userInfo.put("openid", account.getId());
                userInfo.put("unionid", account.getId());
                userInfo.put("email", account.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject sucJSON = makeResultJSONObject();
            onLoginFinished(sucJSON, true);
        } catch (ApiException e) {
            e.printStackTrace();
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            onLoginFinished(getErrorJsonbject(-1002, e.getMessage()), false);
        }
    }

    /**
     * Same account handling as handleSignInResult, but it finishes through onGetUserInfoFinished.
     * On failure it still sends makeResultJSONObject, built from whatever authResult and userInfo
     * already hold, with the success flag false.
     */
    private void handleGetUserInfoResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            authResult = getGoogleAuthResult(account);
            userInfo = new JSONObject();
            try {
                userInfo.put("headimgurl", account.getPhotoUrl());
                userInfo.put("nickname", account.getDisplayName());
                userInfo.put("unionid", account.getId());
                userInfo.put("openid", account.getId());
                userInfo.put("email", account.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject sucJSON = makeResultJSONObject();
            onGetUserInfoFinished(sucJSON, true);
        } catch (ApiException e) {
            e.printStackTrace();
            JSONObject sucJSON = makeResultJSONObject();
            onGetUserInfoFinished(sucJSON, false);
        }
    }

    @Override
    public void getUserInfo(IWebview pWebViewImpl, JSONArray pJsArgs) {
        super.getUserInfo(pWebViewImpl, pJsArgs);
        // Same two-way split as login: a cached account is answered directly, otherwise a listener
        // is registered and the sign-in activity is started.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        if (account == null) {

            pWebViewImpl.obtainApp().registerSysEventListener(new ISysEventListener() {
                @Override
                public boolean onExecute(SysEventType pEventType, Object pArgs) {
                    Object[] objcts = (Object[]) pArgs;
                    int requestCode = (int) objcts[0];
                    int resultCode = (int) objcts[1];
                    Intent ht = (Intent) objcts[2];

                    if (pEventType == ISysEventListener.SysEventType.onActivityResult && requestCode == RC_SIGN_IN) {
                        ht.getBundleExtra("result");
                        if (requestCode == RC_SIGN_IN) {
                            // Answered once: the next sign-in registers its own listener.
                            pWebViewImpl.obtainApp().unregisterSysEventListener(this, SysEventType.onActivityResult);
                            // The Task returned from this call is always completed, no need to attach
                            // a listener.
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(ht);
                            // The result feeds handleGetUserInfoResult, so a sign-in made from
                            // here finishes as a user-info call, not as a login.
                            handleGetUserInfoResult(task);
                        }
                    }
                    return false;
                }
            }, ISysEventListener.SysEventType.onActivityResult);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            pWebViewImpl.getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            // Builds the same userInfo keys as handleGetUserInfoResult from the cached account, so
            // both paths give the caller the same shape.
            authResult = getGoogleAuthResult(account);
            userInfo = new JSONObject();
            try {
                userInfo.put("headimgurl", account.getPhotoUrl());
                userInfo.put("nickname", account.getDisplayName());
                userInfo.put("unionid", account.getId());
                userInfo.put("openid", account.getId());
                userInfo.put("email", account.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject sucJSON = makeResultJSONObject();
            onGetUserInfoFinished(sucJSON, true);
        }
    }


    @Override
    public void logout(IWebview pWebViewImpl, JSONArray pJsArgs) {
        super.logout(pWebViewImpl, pJsArgs);
        // Both fields are cleared before onLogoutFinished, so any result built afterwards carries
        // no stale account data.
        userInfo = null;
        authResult = null;
        removeToken();
        // The logout is reported as successful before revokeAccess and signOut run. Those calls
        // return Tasks that are not awaited here, so the Google-side logout may still be in
        // progress when the callback fires.
        onLogoutFinished(makeResultJson(), true);
        mGoogleSignInClient.revokeAccess();
        mGoogleSignInClient.signOut();
    }
}
