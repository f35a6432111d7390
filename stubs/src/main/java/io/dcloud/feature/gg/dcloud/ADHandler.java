// Stand-in for the runtime's ad handler (its splash-ad setting), kept in the app's preferences.
package io.dcloud.feature.gg.dcloud;

import android.content.Context;

import io.dcloud.common.adapter.util.SP;

import org.json.JSONException;
import org.json.JSONObject;

public class ADHandler {
    private static final String FILE = "AdConfig";

    /** Keeps the splash-ad choice and answers each receiver with it as {pap: 1|0}. */
    public static void setSplashAd(Context context, boolean enable, IAolReceiver[] receivers) {
        String pap = enable ? "1" : "0";
        SP.setsBundleData(context, FILE, "pap", pap);
        for (IAolReceiver receiver : receivers) {
            try {
                receiver.onReceiver(new JSONObject().put("pap", Integer.parseInt(pap)));
            } catch (JSONException e) {
                receiver.onError("-99", e.getMessage());
            }
        }
    }

    /** The splash-ad choice, "1" or "0"; "1" until one is made. */
    public static String papEnable(Context context) {
        String pap = SP.getBundleData(context, FILE, "pap");
        return pap == null ? "1" : pap;
    }

    /** Applies the choice: splash ads show at start only when enabled. */
    public static void handleSplashAdEnable(Context context, boolean enable) {
        SP.setsBundleData(context, FILE, "SplashAdEnable", String.valueOf(enable));
    }
}
