// Stand-in for the ad SDK's drama page ad callback (the SDK is not served).
package io.dcloud.sdk.core.v3.drama;

import org.json.JSONObject;

public interface DCDramaPageAdListener {
    void onReward(JSONObject info);

    void onShow();

    void onClick();

    void onVideoPlayEnd();

    void onSkip();

    void onClose();

    void onShowError(int code, String message);
}
