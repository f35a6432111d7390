// Stand-in for the ad SDK's drama page (the SDK is not served): a plain fragment that opens at
// episode 1; a tap goes to the next episode, and an episode past the free and unlocked ones plays
// an unlocking ad first, as the video ads play.
package io.dcloud.sdk.core.v3.drama;

import android.app.Activity;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;

public class DCDramaPage {
    private final Activity activity;
    private DCloudAOLSlot slot;
    private DCBaseAOL.Page page;
    private DCDramaPageAdListener adListener;
    private int episode = 1;
    private int unlocked;

    public DCDramaPage(Activity activity) {
        this.activity = activity;
    }

    public void load(DCloudAOLSlot slot, DCDramaPageLoadListener listener) {
        this.slot = slot;
        DCBaseAOL.answer(slot, () -> {
            page = DCBaseAOL.Page.of("Drama", Color.rgb(0x6A, 0x1B, 0x9A));
            page.onTap = this::nextEpisode;
            listener.onDramaPageLoad();
        }, listener::onError);
    }

    public void setDramaPageAdListener(DCDramaPageAdListener adListener) {
        this.adListener = adListener;
    }

    public Fragment getDramaPage() {
        return page;
    }

    private void nextEpisode() {
        DCloudAOLSlot.DramaConfig config = slot.getDramaConfig();
        if (episode + 1 <= config.getFreeCount() + unlocked) {
            episode++;
            return;
        }
        adListener.onShow();
        DCBaseAOL.playAd(activity, adListener::onClick, () -> {
            adListener.onVideoPlayEnd();
            unlocked += config.getLockCount();
            episode++;
            adListener.onReward(DCBaseAOL.rewardInfo(slot));
            adListener.onClose();
        }, () -> {
            adListener.onSkip();
            adListener.onClose();
        });
    }
}
