// Stand-in for the ad SDK's feed ad load callback (the SDK is not served).
package io.dcloud.sdk.core.v3.fd;

import java.util.List;

import org.json.JSONArray;

public interface DCFeedAOLLoadListener {
    void onFeedAOLLoad(List<DCFeedAOL> feedAds);

    void onError(int code, String message, JSONArray adFlowInfo);
}
