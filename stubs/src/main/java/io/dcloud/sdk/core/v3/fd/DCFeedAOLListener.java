// Stand-in for the ad SDK's feed ad callback (the SDK is not served).
package io.dcloud.sdk.core.v3.fd;

public interface DCFeedAOLListener {
    void onRenderSuccess();

    void onRenderFail();

    void onClick();

    void onShow();

    /** msg: why the user closed the ad. */
    void onClosed(String msg);

    void onShowError();
}
