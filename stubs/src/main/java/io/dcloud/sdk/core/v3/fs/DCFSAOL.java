// Stand-in for the ad SDK's full-screen video ad (the SDK is not served).
package io.dcloud.sdk.core.v3.fs;

import android.app.Activity;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;

/**
 * Full-screen video ad; show needs a listener set first, and both finished and skipped plays end
 * in onClose.
 */
public class DCFSAOL extends DCBaseAOL {
    private DCFSAOLListener listener;

    public DCFSAOL(Activity activity) {
        super(activity);
    }

    public void setFullScreenAOLListener(DCFSAOLListener listener) {
        this.listener = listener;
    }

    public void load(DCloudAOLSlot slot, DCFSAOLLoadListener loadListener) {
        load(slot, loadListener::onFullScreenAOLLoad, loadListener::onError);
    }

    public void show(Activity activity) {
        listener.onShow();
        play(activity, listener::onClick, () -> {
            listener.onVideoPlayEnd();
            listener.onClose();
        }, () -> {
            listener.onSkip();
            listener.onClose();
        });
    }
}
