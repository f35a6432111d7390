// Stand-in for the ad SDK's interstitial show callback (the SDK is not served).
package io.dcloud.sdk.core.v3.inters;

public interface DCIntAOLListener {
    void onShow();

    void onClick();

    void onClose();

    void onShowError(int code, String message);
}
