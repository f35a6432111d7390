// Stand-in for the ad SDK's answer callback of the runtime's ad handler.
package io.dcloud.feature.gg.dcloud;

import org.json.JSONObject;

public interface IAolReceiver {
    void onReceiver(JSONObject json);

    /** type is the error code as text. */
    void onError(String type, String msg);
}
