/*
 * Drives one-tap phone-number login through the GY SDK for script callers. init reads the GY app
 * id from the manifest meta-data, starts the SDK and refreshes the permission status. preLogin and
 * login check that app id and the stored permission result, then either reuse a still-valid
 * pre-login or run ePreLogin. login then opens UniVerifyActivity using the Intent built earlier by
 * initAuthOptions, and registers a local broadcast receiver. That receiver turns the activity's
 * broadcasts into script callbacks through onLoginSuccess or onLoginFinished, and it unregisters
 * itself and clears the login webview and callback id when the page-closed broadcast arrives.
 */
package io.dcloud.feature.igetui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.ui.AdaUniWebView;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.RuningAcitvityUtil;
import io.dcloud.feature.oauth.BaseOAuthService;
import io.dcloud.feature.oauth.univerify.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用个推的接口，做一键登录
 */
public class GeTuiOAuthService extends BaseOAuthService {
    /**
     * Becomes the first character of the openid built in onLoginSuccess. initSDK sets it to 1 or
     * 0.
     */
    public int HBuilderLauncherFlag = 1;
    /**
     * Holds the GY_APP_ID meta value, or "" when that value is absent. An empty value makes
     * preLogin, login and obtainErrorJSONObject return a -7 error.
     */
    String appId;

    private Context mContext;

    /**
     * Built by initAuthOptions and reused by every startUniVerifyActivity call, so initAuthOptions
     * must have run before a login reaches the activity launch.
     */
    private Intent mIntent;
    /**
     * Holds the receiver registered at each activity launch. It is unregistered only on the
     * page-closed broadcast.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void init(Context pContext) {
        super.init(pContext);
        mContext = pContext;
        id = "univerify";
        description = DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_plugin_description);
        nativeClient = true;

        // Must run before updatePermissionInfo below, because it is what fills appId.
        initSDK();

        String gyAppId = appId;
        PermissionHelper.getInstance().updatePermissionInfo(gyAppId);
    }

    private void initSDK() {
        boolean isHBuilder = "io.dcloud.HBuilder".equals(mContext.getPackageName());
        //1 表示运行在 HBuilder 基座中，否则为 0
        if(isHBuilder) {
            // The flag is 1 only when the host package name is exactly io.dcloud.HBuilder.
            HBuilderLauncherFlag = 1;
        }else {
            HBuilderLauncherFlag = 0;
        }
        appId = AndroidResources.getMetaValue("GY_APP_ID");
        if (appId == null) {
            appId = "";
        }
        GYManager.getInstance().setDebug(false);
        GYManager.getInstance().setChannel("HBuilder");

        // The callbacks only log, so a failed SDK init does not block later preLogin or login
        // calls.
        GYManager.getInstance().init(mContext.getApplicationContext(), new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                Logger.d(Constants.LOG_TAG, "init success -> " + response);
            }

            @Override
            public void onFailed(GYResponse response) {
                Logger.e(Constants.LOG_TAG, "init failure -> " + response);
            }
        });
    }

    /**
     * 这里处理提前设置好的授权页面样式
     */
    public void initAuthOptions(JSONObject rootLoginOptions) {
        try {
            // A fresh Intent is built on every call, so options from an earlier call do not carry
            // over.
            mIntent = new Intent();
            boolean fullScreen = false;
            JSONObject uniVerifyStyleObj = rootLoginOptions.optJSONObject("univerifyStyle");
            if (uniVerifyStyleObj != null) {
                fullScreen = uniVerifyStyleObj.optBoolean(Constants.KEY_FULLSCREEN);
                // Each image path is rewritten to an absolute path. getRealPath returns "" while
                // mLoginWebViewImpl is null, so that webview must be in place for the paths to
                // survive.
                uniVerifyStyleObj.put("backgroundImage", getRealPath(uniVerifyStyleObj.optString("backgroundImage")));
                JSONObject iconObj = uniVerifyStyleObj.optJSONObject("icon");
                if (iconObj != null) {
                    iconObj.put("path", getRealPath(iconObj.optString("path")));
                }
                JSONObject closeIconObj = uniVerifyStyleObj.optJSONObject("closeIcon");
                if (closeIconObj != null) {
                    closeIconObj.put("path", getRealPath(closeIconObj.optString("path")));
                }
                JSONObject privacyTermsObj = uniVerifyStyleObj.optJSONObject("privacyTerms");
                if (privacyTermsObj != null) {
                    privacyTermsObj.put("uncheckedImage", getRealPath(privacyTermsObj.optString("uncheckedImage")));
                    privacyTermsObj.put("checkedImage", getRealPath(privacyTermsObj.optString("checkedImage")));
                }
                JSONObject buttonsObj = uniVerifyStyleObj.optJSONObject("buttons");
                if (buttonsObj != null) {
                    JSONArray list = buttonsObj.optJSONArray("list");
                    if (list != null) {
                        // Entries in the list that are not objects are skipped, not removed.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.optJSONObject(i);
                            if (item != null) {
                                item.put("iconPath", getRealPath(item.optString("iconPath")));
                            }
                        }
                    }
                }
                // The rewritten style travels as a JSON string extra. It is only added when
                // univerifyStyle exists.
                mIntent.putExtra(Constants.KEY_UNI_VERIFY_STYLE, uniVerifyStyleObj.toString());
            }
            // Landscape forces full screen whatever the fullScreen option says.
            if (isHorizontalScreen(mContext)) {
                fullScreen = true;
            }
            mIntent.putExtra(Constants.KEY_FULLSCREEN, fullScreen);
        } catch (Exception e) {
            // A failure partway through leaves mIntent holding whatever extras were added before
            // it.
            e.printStackTrace();
        }
    }

    /**
     * 判断屏幕方向是否横屏
     *
     * @param context
     * @return true, 横屏
     * false， 竖屏
     */
    private boolean isHorizontalScreen(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Rotation is measured from the display's natural orientation, so 90 or 270 degrees counts
        // as landscape.
        if (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) {
            return true;
        } else {
            return false;
        }
    }

    private void doPreLoginAction(PermissionHelper.PermissionCheckResult permissionCheckResult) {
        // A failed server permission check reports its own code and description instead of
        // contacting the SDK.
        if (permissionCheckResult.threadCheckResult) {
            // A pre-login that is still valid is reported as success at once without a new network
            // round trip.
            if (GYManager.getInstance().isPreLoginResultValid()) {
                //预登录结果仍有效
                JSONObject jsonObject = makeResultJson();
                //success
                onPreLoginFinished(jsonObject, true);
            } else {
                // A fresh pre-login is bounded by Constants.TIMEOUT. Its failure is reported
                // through CodeResult so the SDK's errorCode and description reach the script.
                GYManager.getInstance().ePreLogin(Constants.TIMEOUT, new GyCallBack() {
                    @Override
                    public void onSuccess(GYResponse response) {
                        Logger.d(Constants.LOG_TAG, "pre login success -> " + response);
                        //预登录成功
                        JSONObject jsonObject = makeResultJson();
                        //success
                        onPreLoginFinished(jsonObject, true);
                    }

                    @Override
                    public void onFailed(GYResponse response) {
                        Logger.e(Constants.LOG_TAG, "pre login failure -> " + response);
                        onPreLoginFinished(new CodeResult(appId, response).
                                obtainErrorJSONObject(GeTuiOAuthService.this), false);
                    }
                });
            }
        } else {
            //环境异常
            JSONObject errorObj = getErrorJsonbject(permissionCheckResult.threadPermissionCode, permissionCheckResult.threadPermissionDesc);
            onPreLoginFinished(errorObj, false);
        }
    }

    @Override
    public void preLogin(IWebview pWebViewImpl, JSONArray pJsArgs) {
        super.preLogin(pWebViewImpl, pJsArgs);
        // 判断 appId 是否为空
        if (TextUtils.isEmpty(appId)) {
            JSONObject errorObj = getErrorJsonbject(-7,
                    DOMException.MSG_BUSINESS_PARAMETER_HAS_NOT);
            onPreLoginFinished(errorObj, false);
            return;
        }
        String gyAppId = appId;
        // updatePermissionInfo first resets the stored result to a passing default, and only the
        // HTTP reply can mark it failed. The check below therefore reports a failure only once
        // that reply has been processed.
        PermissionHelper.getInstance().updatePermissionInfo(gyAppId);
        PermissionHelper.getInstance().doPermissionCheck(new PermissionHelper.IPermissionCheckCallback() {
            @Override
            public void onDone(PermissionHelper.PermissionCheckResult permissionCheckResult) {
                doPreLoginAction(permissionCheckResult);
            }
        });
    }

    private void doELoginAction(PermissionHelper.PermissionCheckResult permissionCheckResult) {
        // Mirrors doPreLoginAction, but a usable pre-login leads to the authorization activity.
        // Errors go to the login callback, not the pre-login one.
        if (permissionCheckResult.threadCheckResult) {
            if (GYManager.getInstance().isPreLoginResultValid()) {
                startUniVerifyActivity();
            } else {
                GYManager.getInstance().ePreLogin(Constants.TIMEOUT, new GyCallBack() {
                    @Override
                    public void onSuccess(GYResponse response) {
                        Logger.d(Constants.LOG_TAG, "pre login success -> " + response);
                        //预登录成功
                        startUniVerifyActivity();
                    }

                    @Override
                    public void onFailed(GYResponse response) {
                        Logger.e(Constants.LOG_TAG, "pre login failure -> " + response);
                        onLoginFinished(new CodeResult(appId, response).
                                obtainErrorJSONObject(GeTuiOAuthService.this), false);
                    }
                });
            }
        } else {
            //环境异常
            JSONObject errorObj = getErrorJsonbject(permissionCheckResult.threadPermissionCode, permissionCheckResult.threadPermissionDesc);
            onLoginFinished(errorObj, false);
        }
    }

    /**
     * 登录结果
     *
     * @param msg 用于返回獲取token的結果
     * @param suc 獲取結果是否成功
     */
    protected void onLoginFinished(JSONObject msg, boolean suc) {
        // Routes to the callback id recorded for the current login. A success flag selects
        // JSUtil.OK, anything else JSUtil.ERROR.
        JSUtil.execCallback(mLoginWebViewImpl, mLoginCallbackId, msg, suc ? JSUtil.OK : JSUtil.ERROR, false);
    }

    /**
     * 一键登录的成功回调
     */
    private void onLoginSuccess(GYResponse gyResponse) {
        String token = "";
        long expireTime = 0L;
        String gyuid = "";
        String openid = "";
        boolean hasDid = false;
        try {
            gyuid = gyResponse.getGyuid();
            String deviceId = PlatformUtil.getBundleData("pdr", "_deviceId");
            if (TextUtils.isEmpty(deviceId)) {
                //没有旧的did，给固定值
                openid = HBuilderLauncherFlag + "00" + gyuid;
            } else {
                hasDid = true;
                // The device id's length goes in as hex. A 15-character id gives "f", padded to
                // "0f", so the openid becomes "1" + "0f" + deviceId + gyuid. Lengths of 256 or
                // more give three hex digits.
                String hexString = Integer.toHexString(deviceId.length());
                if (hexString.length() == 1) {
                    //保证长度为两位十六进制
                    hexString = "0" + hexString;
                }
                openid = HBuilderLauncherFlag + hexString + deviceId + gyuid;
            }
            // A missing data, token or expiredTime field throws. The catch then clears authResult,
            // which leads to the -99 data-format error below.
            JSONObject jsonObject = new JSONObject(gyResponse.getMsg());
            JSONObject dataJson = jsonObject.getJSONObject("data");
            token = dataJson.getString("token");
            expireTime = dataJson.getLong("expiredTime");
            ELoginResult result = new ELoginResult();
            result.localAppId = appId;
            result.token = token;
            result.expiredTime = expireTime;
            result.openId = openid;
            authResult = result.getAuthJSON();
        } catch (Exception e) {
            //在这里日志都不处理
            authResult = null;
            e.printStackTrace();
        }
        if (authResult != null) {
            //回调结果
            onLoginFinished(makeResultJson(), true);
            // A record is kept only for logins without a device id. Each one is appended to the
            // JSON array stored under report_uni_verify_GYUID.
            if (!hasDid) {
                //没有did时记录本次授权信息，追加保存到本地
                JSONObject authRecordObj = new JSONObject();
                try {
                    authRecordObj.put("openid", openid);
                    authRecordObj.put("token", token);
                    // The timestamp is stored as a string of epoch milliseconds.
                    authRecordObj.put("ts", String.valueOf(System.currentTimeMillis()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    authRecordObj = null;
                }
                if (authRecordObj != null) {
                    String recordStr = SP.getBundleData("pdr", "report_uni_verify_GYUID");
                    JSONArray recordArray = null;
                    try {
                        // Stored text that does not parse is replaced by a new array, which
                        // discards the earlier records.
                        recordArray = new JSONArray(recordStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (recordArray == null) {
                        recordArray = new JSONArray();
                    }
                    recordArray.put(authRecordObj);
                    SP.setBundleData("pdr", "report_uni_verify_GYUID", recordArray.toString());
                }
            }
        } else {
            //输出错误
            onLoginFinished(getErrorJsonbject(-99, DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_error_msg_by_data_format_error)), false);
        }
    }


    /**
     * 关闭登录框
     *
     * @param pwebview 当前webView
     * @param pJsArgs  参数封装
     */
    public void closeAuthView(IWebview pwebview, JSONArray pJsArgs) {
        // Finishes the auth page only when it is the top activity. Otherwise this does nothing.
        if (null != mLoginWebViewImpl) {
            Activity activity = mLoginWebViewImpl.getActivity();
            if (null != activity) {
                Activity topActivity = RuningAcitvityUtil.getTopRuningActivity(activity);
                if (topActivity instanceof UniVerifyActivity) {
                    topActivity.finish();
                }
            }
        }
    }


    /**
     * 获取checkBox的状态
     *
     * @return 返回checkBox的布尔值
     */
    public boolean getCheckBoxState() {
        // Returns false when there is no login webview, no activity, or the auth page is not on
        // top.
        boolean state = false;
        if (null != mLoginWebViewImpl) {
            Activity activity = mLoginWebViewImpl.getActivity();
            if (null != activity) {
                Activity topActivity = RuningAcitvityUtil.getTopRuningActivity(activity);
                if (topActivity instanceof UniVerifyActivity) {
                    UniVerifyActivity uniVerifyActivity = (UniVerifyActivity) topActivity;
                    state = uniVerifyActivity.getPrivacyTermsCheckState();
                }
            }
        }
        return state;
    }

    /**
     * Login入口授权条件
     */
    @Override
    public void login(IWebview pWebViewImpl, JSONArray pJsArgs) {
        super.login(pWebViewImpl, pJsArgs);
        // Stops without any callback when no login webview is available after the base setup.
        if (null == mLoginWebViewImpl) {
            return;
        }
        // 判断 appId 是否为空
        if (TextUtils.isEmpty(appId)) {
            JSONObject errorObj = getErrorJsonbject(-7,
                    DOMException.MSG_BUSINESS_PARAMETER_HAS_NOT);
            onLoginFinished(errorObj, false);
            return;
        }
        String gyAppId = appId;
        PermissionHelper.getInstance().updatePermissionInfo(gyAppId);
        PermissionHelper.getInstance().doPermissionCheck(new PermissionHelper.IPermissionCheckCallback() {
            @Override
            public void onDone(PermissionHelper.PermissionCheckResult permissionCheckResult) {
                doELoginAction(permissionCheckResult);
            }
        });
    }

    /**
     * json封装的主体内容
     */
    private static class ELoginResult {
        /**
         * getAuthJSON emits only openid and access_token. expiredTime and localAppId are set by
         * onLoginSuccess but are not part of that JSON.
         */
        String token;
        String openId;
        long expiredTime;
        public String localAppId;

        public JSONObject getAuthJSON() {
            JSONObject authJSONObj = new JSONObject();
            try {
                authJSONObj.put("openid", openId);
                authJSONObj.put("access_token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return authJSONObj;
        }
    }


    /**
     * 将页面中的相对路径转换为绝对路径，无法转换时返回空字符串
     */
    private String getRealPath(String originPath) {
        // An empty path, a missing webview or a missing app all give "", which the style code
        // stores back in place of the original value.
        if (TextUtils.isEmpty(originPath)) {
            return "";
        }
        if (mLoginWebViewImpl == null) {
            return "";
        }
        IApp iApp = mLoginWebViewImpl.obtainApp();
        if (iApp == null) {
            return "";
        }
        String currentFullPath = null;
        // Only webviews other than AdaUniWebView supply their full URL as the base for resolving
        // relative paths.
        if (!(mLoginWebViewImpl instanceof AdaUniWebView)) {
            currentFullPath = mLoginWebViewImpl.obtainFullUrl();
        }
        return iApp.convert2AbsFullPath(currentFullPath, originPath);
    }


    private void startUniVerifyActivity() {
        // Each launch registers a new receiver after starting the activity. Unregistering only
        // happens on the page-closed broadcast.
        Activity activity = mLoginWebViewImpl.getActivity();
        mIntent.setClass(activity, UniVerifyActivity.class);
        activity.startActivity(mIntent);

        registerUniVerifyReceiver(mContext);
    }

    private void registerUniVerifyReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_3RD_PARTY_LOGIN_CLICK);
        filter.addAction(Constants.ACTION_LOGIN_RESULT);
        filter.addAction(Constants.ACTION_USER_CANCELLED);
        filter.addAction(Constants.ACTION_OTHER_LOGIN_CLICK);
        filter.addAction(Constants.ACTION_LOGIN_PAGE_CLOSED);
        mReceiver = new UniVerifyReceiver(mLoginWebViewImpl, this);
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, filter);
    }

    private static class UniVerifyReceiver extends BroadcastReceiver {

        /**
         * Weak references keep this registered receiver from holding the webview and service in
         * memory.
         */
        private final WeakReference<IWebview> mWebViewWeakRef;
        private final WeakReference<GeTuiOAuthService> mServiceWeakRef;

        public UniVerifyReceiver(IWebview webView, GeTuiOAuthService service) {
            mWebViewWeakRef = new WeakReference<>(webView);
            mServiceWeakRef = new WeakReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();

            IWebview webView = mWebViewWeakRef.get();
            GeTuiOAuthService service = mServiceWeakRef.get();

            switch (action) {
                case Constants.ACTION_3RD_PARTY_LOGIN_CLICK: {
                    String callbackId = intent.getStringExtra(Constants.KEY_3RD_PARTY_LOGIN_CLICK);
                    // The callback id arrives in the broadcast itself, so the auth page can stay
                    // open while the script is notified.
                    JSUtil.execCallback(webView, callbackId, "", JSUtil.OK, false, true);
                    break;
                }
                case Constants.ACTION_LOGIN_RESULT: {
                    GYResponse gyResponse = (GYResponse) intent.getSerializableExtra(Constants.KEY_GY_RESPONSE);
                    // The SDK result travels as a Serializable extra. Success goes on to build the
                    // openid and token, and failure goes through CodeResult.
                    if (gyResponse.isSuccess()) {
                        service.onLoginSuccess(gyResponse);
                    } else {
                        service.onLoginFinished(new CodeResult(service.appId, gyResponse)
                                .obtainErrorJSONObject(service), false);
                    }
                    break;
                }
                case Constants.ACTION_USER_CANCELLED: {
                    // A locally raised cancel uses code 30003 with plain-text msg, so CodeResult
                    // keeps that text as the message with no errorCode prefix.
                    service.onLoginFinished(new CodeResult(30003,
                            DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_error_msg_by_user_close))
                            .obtainErrorJSONObject(service), false);
                    break;
                }
                case Constants.ACTION_OTHER_LOGIN_CLICK: {
                    // Choosing another login method is reported as a failure with code 30002.
                    service.onLoginFinished(new CodeResult(30002,
                            DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_error_msg_by_other_login))
                            .obtainErrorJSONObject(service), false);
                    break;
                }
                case Constants.ACTION_LOGIN_PAGE_CLOSED: {
                    // 授权页关闭不需要回调 登录结果
                    LocalBroadcastManager.getInstance(service.mContext).unregisterReceiver(service.mReceiver);
                    service.mLoginWebViewImpl = null;
                    service.mLoginCallbackId = null;
                    break;
                }
            }
        }
    }

}
