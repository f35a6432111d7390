// Stand-in for the ad SDK's content page (the SDK is not served): a plain fragment that plays its
// videos one after another while it is in view; without a network a video fails.
package io.dcloud.sdk.core.v3.cp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;

public class DCContentPage {
    /** How long each video plays. */
    public static final long VIDEO_MS = 20000;
    private final Activity activity;
    private DCBaseAOL.Page page;
    private DCContentPageVideoListener videoListener;
    private ContentPageItem item;
    private DCBaseAOL.Video video;

    public DCContentPage(Activity activity) {
        this.activity = activity;
    }

    public void load(DCloudAOLSlot slot, DCContentPageLoadListener listener) {
        DCBaseAOL.answer(slot, () -> {
            page = DCBaseAOL.Page.of("Content", Color.rgb(0x2E, 0x7D, 0x32));
            page.visibility = this::onVisible;
            listener.onContentPageLoad();
        }, listener::onError);
    }

    public void setContentPageVideoListener(DCContentPageVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public Fragment getContentPage() {
        return page;
    }

    /** Shows the page over the activity's content. */
    public void show(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitAllowingStateLoss();
    }

    private void onVisible(boolean visible) {
        if (!visible) {
            if (video != null && video.pause() && videoListener != null) {
                videoListener.onPause(item);
            }
        } else if (video != null) {
            if (video.play() && videoListener != null) {
                videoListener.onResume(item);
            }
        } else {
            next(item == null ? 1 : Integer.parseInt(item.id) + 1);
        }
    }

    /** Starts video number n; it fails without a network. */
    private void next(int n) {
        item = new ContentPageItem(String.valueOf(n));
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            item.errorCode = -5053;
            item.errorMsg = "no network";
            if (videoListener != null) {
                videoListener.onError(item);
            }
            return;
        }
        video = new DCBaseAOL.Video(VIDEO_MS, () -> {
            video = null;
            if (videoListener != null) {
                videoListener.onComplete(item);
            }
            next(n + 1);
        });
        video.play();
        if (videoListener != null) {
            videoListener.onStart(item);
        }
    }

    public static class ContentPageItem {
        private final String id;
        private int errorCode;
        private String errorMsg;

        ContentPageItem(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /** The item's kind: every item here is a video. */
        public String getType() {
            return "video";
        }

        public long getDuration() {
            // Every item reports the same fixed length in this stub, unlike a real content feed,
            // whose videos each have their own duration.
            return VIDEO_MS;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
