// Stand-in for the ad SDK's rewarded video ad (the SDK is not served): the reward comes when the
// video is watched to the end, and one second reward can be settled after it.
package io.dcloud.sdk.core.v3.rew;

import android.app.Activity;

import io.dcloud.sdk.core.entry.DCRetryRewardEntry;
import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.interfaces.AOLLoader;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;

public class DCRewAOL extends DCBaseAOL {
    private DCRewAOLListener listener;
    private boolean rewarded;
    private boolean converted;

    public DCRewAOL(Activity activity) {
        super(activity);
    }

    public void setRewardAOLListener(DCRewAOLListener listener) {
        this.listener = listener;
    }

    public void load(DCloudAOLSlot slot, DCRewAOLLoadListener loadListener) {
        load(slot, loadListener::onRewardAOLLoad, loadListener::onError);
    }

    public void show(Activity activity) {
        listener.onShow();
        play(activity, listener::onClick, () -> {
            listener.onVideoPlayEnd();
            rewarded = true;
            listener.onReward(DCBaseAOL.rewardInfo(slot));
            listener.onClose();
        }, () -> {
            listener.onSkip();
            listener.onClose();
        });
    }

    /** Settles the second reward, once, after the video was watched to the end. */
    public void requestRetryRewardConvert(AOLLoader.RequestConvertResultListener convertListener) {
        if (rewarded && !converted) {
            converted = true;
            convertListener.onSuccess();
        } else {
            convertListener.onError(-5100, converted ? "already converted" : "no reward to convert");
        }
    }

    /** convertStatus: 1 once the second reward is settled, else 0. */
    public void getRetryRewardResult(AOLLoader.GetConvertResultListener resultListener) {
        if (slot == null) {
            resultListener.onError(-5100, "not loaded");
            return;
        }
        resultListener.onSuccess(new DCRetryRewardEntry(slot), converted ? 1 : 0);
    }
}
