// Stand-in for the ad SDK's full-screen video show callback (the SDK is not served).
package io.dcloud.sdk.core.v3.fs;

public interface DCFSAOLListener {
    void onShow();

    void onClick();

    void onVideoPlayEnd();

    void onSkip();

    void onClose();

    void onShowError(int code, String message);
}
