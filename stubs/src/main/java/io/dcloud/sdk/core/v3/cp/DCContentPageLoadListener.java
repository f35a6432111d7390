// Stand-in for the ad SDK's content page load callback (the SDK is not served).
package io.dcloud.sdk.core.v3.cp;

import org.json.JSONArray;

public interface DCContentPageLoadListener {
    void onContentPageLoad();

    void onError(int code, String message, JSONArray adFlowInfo);
}
