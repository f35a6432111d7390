// Stand-in for the one-tap login SDK (the service is not rebuilt; no network): the carrier's part is
// played by the device's SIM card, as TelephonyManager reports it.
package com.g.gysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GYManager {
    private static final int SUCCESS = 30000;
    private static final int PRE_LOGIN_FAILED = 30005;
    private static final int LOGIN_FAILED = 30006;
    private static final GYManager instance = new GYManager();
    private Context context;
    private String gyuid;
    private GyPreloginResult preLoginResult;

    public static GYManager getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
    }

    public void setChannel(String channel) {
    }

    /** The device's id with the service (kept in the app's preferences); no pre-login yet. */
    public void init(Context context, GyCallBack callBack) {
        this.context = context.getApplicationContext();
        preLoginResult = null;
        SharedPreferences prefs = context.getSharedPreferences("gysdk", Context.MODE_PRIVATE);
        gyuid = prefs.getString("gyuid", null);
        if (gyuid == null) {
            gyuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("gyuid", gyuid).apply();
        }
        callBack.onSuccess(new GYResponse(gyuid, true, SUCCESS, "{}"));
    }

    public boolean isPreLoginResultValid() {
        return preLoginResult != null;
    }

    public GyPreloginResult getPreLoginResult() {
        return preLoginResult;
    }

    /** The carrier knows the number of a ready SIM card; without one the pre-login fails. */
    public void ePreLogin(int timeoutMs, GyCallBack callBack) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        preLoginResult = null;
        if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            callBack.onFailed(error(PRE_LOGIN_FAILED, "The SIM card is not ready", "{\"simState\":" + telephony.getSimState() + "}"));
            return;
        }
        String carrier = telephony.getSimOperatorName();
        preLoginResult = new GyPreloginResult(mask(telephony.getLine1Number()), TextUtils.isEmpty(carrier) ? "The carrier" : carrier);
        callBack.onSuccess(new GYResponse(gyuid, true, SUCCESS, "{}"));
    }

    /** "13800001234" shows as "138****1234". */
    private static String mask(String number) {
        if (number == null || number.length() < 7) {
            return "";
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /**
     * Shows the pre-logged-in number and the carrier's slogan. The login button first runs the
     * page's listener (an exception from it stops the login and goes to the page's error listener),
     * then answers with a token, once for each pre-login.
     */
    public void eAccountLogin(final EloginActivityParam param, int timeoutMs, final GyCallBack callBack) {
        if (preLoginResult == null) {
            callBack.onFailed(error(LOGIN_FAILED, "No valid pre-login", "{}"));
            return;
        }
        param.numberTextview.setText(preLoginResult.number);
        param.sloganTextview.setText(preLoginResult.carrier + " checks this number");
        param.loginButton.setOnClickListener(v -> {
            try {
                param.loginOnClickListener.onClick(v);
            } catch (RuntimeException e) {
                param.uiErrorListener.onError(e.getMessage());
                return;
            }
            if (preLoginResult == null) {
                callBack.onFailed(error(LOGIN_FAILED, "No valid pre-login", "{}"));
                return;
            }
            preLoginResult = null;
            try {
                JSONObject data = new JSONObject().put("token", UUID.randomUUID().toString())
                        .put("expiredTime", System.currentTimeMillis() + 10 * 60 * 1000);
                callBack.onSuccess(new GYResponse(gyuid, true, SUCCESS, new JSONObject().put("data", data).toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private GYResponse error(int code, String desc, String metadata) {
        try {
            JSONObject msg = new JSONObject().put("errorDesc", desc).put("metadata", new JSONObject(metadata));
            return new GYResponse(gyuid, false, code, msg.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
