/*
 * Holds the shared keys, the broadcast action names and the pre-login timeout used between
 * GeTuiOAuthService, the authorization activity and its receiver. The action strings must match
 * exactly on the sending and registering sides. ACTION_3RD_PARTY_LOGIN_CLICK and
 * KEY_3RD_PARTY_LOGIN_CLICK share one value, and TIMEOUT is passed in milliseconds to ePreLogin.
 */
package io.dcloud.feature.igetui;

public class Constants {
    public static final String LOG_TAG = "oauth-univerify";

    public static final String KEY_UNI_VERIFY_STYLE = "uni_verify_style";

    /**
     * 是否弹出全屏方式的activity
     */
    public static final String KEY_FULLSCREEN = "fullScreen";

    // 授权页上联合登录广播点击（并且不关闭授权页）
    public static final String ACTION_3RD_PARTY_LOGIN_CLICK = "3rd_party_login_click";
    // 授权页上登录按钮的点击事件，返回登录结果
    public static final String ACTION_LOGIN_RESULT = "login_result";
    // 授权页关闭事件
    public static final String ACTION_LOGIN_PAGE_CLOSED =   "login_page_closed";
    // 授权页用户按返回键/点击关闭按钮事件，返回登录结果
    public static final String ACTION_USER_CANCELLED = "user_cancelled";
    // 授权页面，其他登录按钮事件，返回登录结果
    public static final String ACTION_OTHER_LOGIN_CLICK = "other_login_click";
    // 授权页结果数据
    public static final String KEY_GY_RESPONSE = "gy_response";
    // 授权页联合登录
    public static final String KEY_3RD_PARTY_LOGIN_CLICK = "3rd_party_login_click";

    /**
     * 预登录超时时间（毫秒）
     */
    public static final int TIMEOUT = 5000;
}
