/*
 * Turns a GY SDK result code and message into the error object that is handed back to script
 * callbacks. Both constructors go through doCustomErrorCode. It tries to parse the message as
 * JSON. Plain text becomes statusMessage unchanged. JSON gives up its errorCode, its metadata, and
 * a description, which is either a localized string chosen by code or the SDK's errorDesc.
 * obtainErrorJSONObject then packs these fields with appid and uid, unless the service has no
 * appId, in which case it returns a -7 parameter error instead.
 */
package io.dcloud.feature.igetui;

import android.text.TextUtils;

import com.g.gysdk.GYResponse;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.constant.DOMException;
import io.dcloud.feature.oauth.univerify.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeResult {

    /**
     * Always holds the code passed in, whether or not the message parsed as JSON.
     */
    private int statusCode;
    public String statusMessage;
    /**
     * 错误码
     */
    private String errCode = "";
    private String subMsg = "";
    /**
     * 厂商自定义的错误信息
     */
    private JSONObject metadata = new JSONObject();
    /**
     * gy sdk 返回的uid
     */
    public String gyUid;
    /**
     * app id
     */
    public String appid;

    /**
     * Only this constructor sets gyUid and appid. The (code, msg) constructor leaves both null, so
     * their keys drop out of the error object.
     */
    public CodeResult(String appId, GYResponse response) {
        gyUid = response.getGyuid();
        this.appid = appId;
        int code = response.getCode();
        String msg = response.getMsg();
        init(code, msg);
    }

    /**
     * Used for locally raised outcomes such as a user cancel, where msg is plain text and becomes
     * statusMessage as is.
     */
    public CodeResult(int code, String msg) {
        init(code, msg);
    }

    private void init(int code, String msg) {
        doCustomErrorCode(code, msg);
    }

    /**
     * 对异常码做自定义的处理
     *
     * @param code {@link GYResponse}
     * @param msg  {@link GYResponse}
     */
    private void doCustomErrorCode(int code, String msg) {
        JSONObject msgObj = null;
        try {
            // A plain message such as a localized sentence throws here, leaving msgObj null so
            // that the raw text is used below.
            msgObj = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.statusCode = code;
        if (msgObj == null) {
            statusMessage = msg;
        } else {
            this.errCode = msgObj.optString("errorCode");
            // Codes 30002 to 30006 replace the description with a localized resource string. Any
            // other code leaves subMsg empty so that the SDK's errorDesc is used below.
            switch (code) {
                case 30002: {
                    subMsg = DCLoudApplicationImpl.self().getContext().getResources().getString(R
                            .string.dcloud_feature_oauth_univerify_error_msg_by_other_login);
                    break;
                }
                case 30003: {
                    subMsg = DCLoudApplicationImpl.self().getContext().getResources().getString(R
                            .string.dcloud_feature_oauth_univerify_error_msg_by_user_close);
                    break;
                }
                case 30004: {
                    subMsg = DCLoudApplicationImpl.self().getContext().getResources().getString(R
                            .string.dcloud_feature_oauth_univerify_error_msg_by_other_error);
                    break;
                }
                case 30005: {
                    subMsg = DCLoudApplicationImpl.self().getContext().getResources().getString(R
                            .string.dcloud_feature_oauth_univerify_error_msg_by_prelogin_error);
                    break;
                }
                case 30006: {
                    subMsg = DCLoudApplicationImpl.self().getContext().getResources().getString(R
                            .string.dcloud_feature_oauth_univerify_error_msg_by_onekeylogin_error);
                    break;
                }
            }
            try {
                //这个异常不要抛出，防止影响整个流程
                metadata = msgObj.optJSONObject("metadata");
            } catch (Exception err) {
                metadata = new JSONObject();
            }
            // Both the custom strings and errorDesc feed the same statusMessage.
            if (TextUtils.isEmpty(subMsg)) {
                //没有自定义描述时使用sdk返回的错误描述
                subMsg = msgObj.optString("errorDesc");
            }
            //提示词 = 错误码 + subMessage
            statusMessage = errCode + subMsg;
        }
    }

    /**
     * The service's appId is checked first. When it is empty, a -7 missing-parameter error
     * replaces this result entirely.
     */
    public JSONObject obtainErrorJSONObject(GeTuiOAuthService geTuiOAuthService) {
        JSONObject resultObj = new JSONObject();
        if (TextUtils.isEmpty(geTuiOAuthService.appId)) {
            resultObj = geTuiOAuthService.getErrorJsonbject(-7,
                    DOMException.MSG_BUSINESS_PARAMETER_HAS_NOT);
            return resultObj;
        }
        try {
            resultObj.put("appid", this.appid);
            resultObj.put("code", statusCode);
            resultObj.put("message", statusMessage);
            resultObj.put("metadata", metadata);
            resultObj.put("uid", gyUid);
        } catch (Exception err) {
            // A failing put yields an empty object rather than a partly filled one.
            resultObj = new JSONObject();
        }
        return resultObj;
    }
}
