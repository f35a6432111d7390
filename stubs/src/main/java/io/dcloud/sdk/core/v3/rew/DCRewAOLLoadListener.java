// Stand-in for the ad SDK's rewarded video load callback (the SDK is not served).
package io.dcloud.sdk.core.v3.rew;

import org.json.JSONArray;

public interface DCRewAOLLoadListener {
    void onError(int code, String message, JSONArray extra);

    void onRewardAOLLoad();
}
