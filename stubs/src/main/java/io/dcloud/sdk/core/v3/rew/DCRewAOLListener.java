// Stand-in for the ad SDK's rewarded video show callback (the SDK is not served).
package io.dcloud.sdk.core.v3.rew;

import org.json.JSONObject;

public interface DCRewAOLListener {
    void onReward(JSONObject info);

    void onShow();

    void onClick();

    void onVideoPlayEnd();

    void onSkip();

    void onClose();

    void onShowError(int code, String message);
}
