// Stand-in for the Weex engine's size helpers (the engine is not in the repo): screen sizes and
// viewport units.
package com.taobao.weex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class WXViewUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen's height with the system bars. */
    public static int getFullScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** Viewport units (the page is viewportWidth wide) to px on this screen. */
    public static float getRealSubPxByWidth(float value, float viewportWidth) {
        return value * Resources.getSystem().getDisplayMetrics().widthPixels / viewportWidth;
    }
}
