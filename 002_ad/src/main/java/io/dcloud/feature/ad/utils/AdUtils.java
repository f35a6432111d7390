/*
 * Reads the personalized-ad switch from stored bundle data, treating a missing or empty value as
 * enabled.
 */
package io.dcloud.feature.ad.utils;

import android.content.Context;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;

/**
 * 工具类
 */
public class AdUtils {
    /**
     * 是否允许个性化广告，未设置时默认为true
     */
    public static boolean isPersonalAdEnable(Context context) {
        String isOnStr = SP.getBundleData(context, "AdConfig", "PersonalizedAdEnable");

        if (PdrUtil.isEmpty(isOnStr)) {
            isOnStr = "true";
        }
        // Any stored value other than "true", ignoring case, yields false.
        boolean isPersonalAdEnable = Boolean.parseBoolean(isOnStr);
        return isPersonalAdEnable;
    }
}
