// Stand-in for the ad SDK's draw (full-screen video feed) ad (the SDK is not served): its view is a
// solid placeholder whose video plays while it is on screen; a tap on it is a click.
package io.dcloud.sdk.core.v3.dw;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;

public class DCDrawAOL {
    /** How long the ad's video plays. */
    public static final long VIDEO_MS = 15000;
    private final DCloudAOLSlot slot;
    private DCDrawAOLListener listener;
    private View view;

    DCDrawAOL(DCloudAOLSlot slot) {
        this.slot = slot;
    }

    public void setDrawAOLListener(DCDrawAOLListener listener) {
        this.listener = listener;
    }

    /** Reports back on the main looper. */
    public void render() {
        // Rendering always succeeds in this stub and onRenderFail is never called, unlike the real
        // SDK, where a template ad can fail to render.
        DCBaseAOL.post(() -> listener.onRenderSuccess());
    }

    /** The ad's view, made once: its video starts when it comes on screen, pauses off it, and ends once. */
    public View getDrawAOLView(Activity activity) {
        if (view == null) {
            boolean[] started = new boolean[1];
            DCBaseAOL.Video video = new DCBaseAOL.Video(VIDEO_MS, () -> listener.onEnd());
            view = DCBaseAOL.adView(activity, "Ad", Color.rgb(0x26, 0x32, 0x38), Color.WHITE, 0,
                    () -> listener.onClick(), () -> listener.onClosed("close"));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (video.play()) {
                        if (started[0]) {
                            listener.onResume();
                        } else {
                            started[0] = true;
                            listener.onStart();
                        }
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (video.pause()) {
                        listener.onPause();
                    }
                }
            });
        }
        return view;
    }
}
