// Stand-in for the ad SDK's drama page load callback (the SDK is not served).
package io.dcloud.sdk.core.v3.drama;

import org.json.JSONArray;

public interface DCDramaPageLoadListener {
    void onDramaPageLoad();

    void onError(int code, String msg, JSONArray extraMessage);
}
