// Stand-in for the ad SDK's feed ad (the SDK is not served): a template ad whose view is a solid
// placeholder; a tap on it is a click, and its "×" closes it.
package io.dcloud.sdk.core.v3.fd;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;

public class DCFeedAOL {
    private final DCloudAOLSlot slot;
    private DCFeedAOLListener listener;
    private View view;

    DCFeedAOL(DCloudAOLSlot slot) {
        this.slot = slot;
    }

    public void setFeedAOLListener(DCFeedAOLListener listener) {
        this.listener = listener;
    }

    /** A template ad: the SDK renders its view, and the app places it. */
    public boolean isExpressAd() {
        return true;
    }

    /** Reports back on the main looper, unless the ad was destroyed. */
    public void render() {
        // Rendering always succeeds in this stub and onRenderFail is never called, unlike the real
        // SDK, where a template ad can fail to render.
        DCBaseAOL.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess();
            }
        });
    }

    public void destroy() {
        listener = null;
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The ad's view, made once: the slot's height, or 100dp. */
    View getView(Context context) {
        if (view == null) {
            int height = slot.getHeight() > 0 ? slot.getHeight() : (int) (100 * context.getResources().getDisplayMetrics().density);
            view = DCBaseAOL.adView(context, "Ad", Color.rgb(0xBB, 0xDE, 0xFB), Color.BLACK, height, () -> {
                if (listener != null) {
                    listener.onClick();
                }
            }, () -> {
                if (listener != null) {
                    listener.onClosed("close");
                }
            });
        }
        return view;
    }
}
