// Stand-in for the ad SDK's draw ad callback (the SDK is not served).
package io.dcloud.sdk.core.v3.dw;

import io.dcloud.sdk.core.v3.fd.DCFeedAOLListener;

public interface DCDrawAOLListener extends DCFeedAOLListener {
    void onStart();

    void onPause();

    void onResume();

    void onEnd();
}
