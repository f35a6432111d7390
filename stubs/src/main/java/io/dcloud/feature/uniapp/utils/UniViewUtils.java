// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): the engine's size helpers.
package io.dcloud.feature.uniapp.utils;

import com.taobao.weex.utils.WXViewUtils;

public class UniViewUtils extends WXViewUtils {
    /** Viewport units to whole px on this screen. */
    public static float getRealPxByWidth(float value, float viewportWidth) {
        return Math.round(getRealSubPxByWidth(value, viewportWidth));
    }
}
