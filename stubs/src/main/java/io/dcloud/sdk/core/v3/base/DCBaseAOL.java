// Stand-in for the ad SDK's ads (the SDK is not served): nothing is fetched; any non-blank adpid
// loads, answers come on the main looper, and every ad shows as a plain solid placeholder.
package io.dcloud.sdk.core.v3.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCBaseAOL {
    public interface LoadError {
        void onError(int code, String message, JSONArray extra);
    }

    protected DCloudAOLSlot slot;
    private boolean valid;

    public DCBaseAOL(Activity activity) {
    }

    /** The provider that serves the ad. */
    public String getType() {
        // Always this fixed name in this stub, whatever slot was loaded, while the real SDK
        // reports the ad network that filled the request.
        return "standin";
    }

    /** Loaded and not shown yet. */
    public boolean isValid() {
        return valid;
    }

    protected void load(DCloudAOLSlot slot, Runnable loaded, LoadError error) {
        this.slot = slot;
        answer(slot, () -> {
            valid = true;
            loaded.run();
        }, error);
    }

    /**
     * Shows the ad as a user who watches it to the end and closes it: a placeholder covers the
     * activity until the main looper runs on. A tap on it is a click; its "×" closes it early.
     */
    protected void play(Activity activity, Runnable click, Runnable watchedAndClosed, Runnable closedEarly) {
        valid = false;
        playAd(activity, label(), click, watchedAndClosed, closedEarly);
    }

    /** What the placeholder says while the ad plays. */
    protected String label() {
        return "Ad";
    }

    public static void playAd(Activity activity, Runnable click, Runnable watchedAndClosed, Runnable closedEarly) {
        playAd(activity, "Ad", click, watchedAndClosed, closedEarly);
    }

    public static void playAd(Activity activity, String text, Runnable click, Runnable watchedAndClosed, Runnable closedEarly) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Handler main = new Handler(Looper.getMainLooper());
        View[] player = new View[1];
        Runnable end = () -> {
            content.removeView(player[0]);
            watchedAndClosed.run();
        };
        player[0] = adView(activity, text, Color.BLACK, Color.WHITE, 0, click, () -> {
            main.removeCallbacks(end);
            content.removeView(player[0]);
            closedEarly.run();
        });
        content.addView(player[0], new ViewGroup.LayoutParams(-1, -1));
        main.post(end);
    }

    /** What a watched ad's reward tells: valid, for the slot's user and extra. */
    public static JSONObject rewardInfo(DCloudAOLSlot slot) {
        try {
            return new JSONObject().put("isValid", true).put("userId", slot.getUserId()).put("extra", slot.getExtra());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers a request on the main looper: loaded when the slot has an adpid, else error -5002. */
    public static void answer(DCloudAOLSlot slot, Runnable loaded, LoadError error) {
        // No request leaves the device here, so only a blank adpid fails; the real SDK asks its
        // servers, so an unknown adpid or a missing network also ends in onError there.
        post(() -> {
            if (slot.getAdpid() == null || slot.getAdpid().trim().isEmpty()) {
                error.onError(-5002, "adpid is blank", new JSONArray());
            } else {
                loaded.run();
            }
        });
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** A solid block with a word on it. */
    public static TextView placeholder(Context context, String text, int background, int textColor, int minHeight) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(background);
        view.setTextColor(textColor);
        view.setMinHeight(minHeight);
        return view;
    }

    /** An ad's view: a solid block with a word on it (a tap is a click) and a "×" that closes it. */
    public static View adView(Context context, String text, int background, int textColor, int minHeight, Runnable click, Runnable close) {
        FrameLayout frame = new FrameLayout(context);
        TextView body = placeholder(context, text, background, textColor, minHeight);
        body.setOnClickListener(v -> click.run());
        TextView closer = placeholder(context, "×", Color.DKGRAY, Color.WHITE, 0);
        closer.setOnClickListener(v -> close.run());
        frame.addView(body, new FrameLayout.LayoutParams(-1, -1));
        frame.addView(closer, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        return frame;
    }

    /** A video that plays for its length on the main looper: it can pause and go on, then it ends once. */
    public static class Video {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable end;
        private long left;
        private long since = -1;

        public Video(long length, Runnable onEnd) {
            left = length;
            end = () -> {
                since = -1;
                left = 0;
                onEnd.run();
            };
        }

        /** Plays on from where it stopped; false when it plays already or has ended. */
        public boolean play() {
            if (since >= 0 || left <= 0) {
                return false;
            }
            since = SystemClock.uptimeMillis();
            main.postDelayed(end, left);
            return true;
        }

        /** False when it does not play. */
        public boolean pause() {
            if (since < 0) {
                return false;
            }
            left -= SystemClock.uptimeMillis() - since;
            since = -1;
            main.removeCallbacks(end);
            return true;
        }
    }

    /** A page of the SDK (content, drama): a plain fragment that shows a placeholder. */
    public static class Page extends Fragment {
        /** Told when the page comes into view (true) or goes out of it (false). */
        public interface Visibility {
            void onVisible(boolean visible);
        }

        public Runnable onTap;
        public Visibility visibility;

        public static Page of(String text, int background) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putString("text", text);
            args.putInt("background", background);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = placeholder(inflater.getContext(), requireArguments().getString("text"),
                    requireArguments().getInt("background"), Color.WHITE, 0);
            view.setOnClickListener(v -> {
                if (onTap != null) {
                    onTap.run();
                }
            });
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            visible(!isHidden());
        }

        @Override
        public void onPause() {
            visible(false);
            super.onPause();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            visible(!hidden && isResumed());
        }

        private void visible(boolean visible) {
            if (visibility != null) {
                visibility.onVisible(visible);
            }
        }
    }
}
