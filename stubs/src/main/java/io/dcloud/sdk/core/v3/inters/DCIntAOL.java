// Stand-in for the ad SDK's interstitial ad (the SDK is not served).
package io.dcloud.sdk.core.v3.inters;

import android.app.Activity;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;

public class DCIntAOL extends DCBaseAOL {
    private DCIntAOLListener listener;

    public DCIntAOL(Activity activity) {
        super(activity);
    }

    public void setInterstitialAOLListener(DCIntAOLListener listener) {
        this.listener = listener;
    }

    public void load(DCloudAOLSlot slot, DCIntAOLLoadListener loadListener) {
        load(slot, loadListener::onInterstitialAOLLoad, loadListener::onError);
    }

    public void show(Activity activity) {
        listener.onShow();
        play(activity, listener::onClick, listener::onClose, listener::onClose);
    }

    /** Its video plays silent unless the slot enables sound. */
    @Override
    protected String label() {
        return slot.isVideoSoundEnable() ? "Ad" : "Ad (muted)";
    }
}
