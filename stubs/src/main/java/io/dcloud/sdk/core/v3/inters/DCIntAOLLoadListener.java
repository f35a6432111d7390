// Stand-in for the ad SDK's interstitial load callback (the SDK is not served).
package io.dcloud.sdk.core.v3.inters;

import org.json.JSONArray;

public interface DCIntAOLLoadListener {
    void onError(int code, String message, JSONArray extra);

    void onInterstitialAOLLoad();
}
