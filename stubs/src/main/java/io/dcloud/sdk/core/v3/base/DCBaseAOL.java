// Stand-in for the ad SDK's ads (the SDK is not served): nothing is fetched; any non-empty adpid
// loads, answers come on the main looper, and every ad shows as a plain solid placeholder.
package io.dcloud.sdk.core.v3.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;

import org.json.JSONArray;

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
     * activity until the main looper runs on, and a tap on it is a click.
     */
    protected void play(Activity activity, Runnable click, Runnable watchedAndClosed) {
        valid = false;
        ViewGroup content = activity.findViewById(android.R.id.content);
        View player = placeholder(activity, "Ad", Color.BLACK, Color.WHITE, 0);
        player.setOnClickListener(v -> click.run());
        content.addView(player, new ViewGroup.LayoutParams(-1, -1));
        post(() -> {
            content.removeView(player);
            watchedAndClosed.run();
        });
    }

    /** Answers a request on the main looper: loaded when the slot has an adpid, else error -5001. */
    public static void answer(DCloudAOLSlot slot, Runnable loaded, LoadError error) {
        post(() -> {
            if (TextUtils.isEmpty(slot.getAdpid())) {
                error.onError(-5001, "adpid is empty", new JSONArray());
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

    /** A page of the SDK (content, drama): a plain fragment that shows a placeholder. */
    public static class Page extends Fragment {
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
            return placeholder(inflater.getContext(), requireArguments().getString("text"),
                    requireArguments().getInt("background"), Color.WHITE, 0);
        }
    }
}
