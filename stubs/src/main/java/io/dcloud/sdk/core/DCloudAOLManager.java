// Stand-in for the ad SDK's manager (the SDK is not served): keeps its init config and the
// app's ad settings in the app's preferences; nothing is fetched.
package io.dcloud.sdk.core;

import android.content.Context;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.feature.ad.utils.AdUtils;

import org.json.JSONObject;

public class DCloudAOLManager {
    private static final String FILE = "AdConfig";
    private static InitConfig initConfig;

    public static boolean isInit() {
        return initConfig != null;
    }

    public static void init(Context context, InitConfig config) {
        initConfig = config;
    }

    /** The config the SDK was inited with; null before. */
    public static InitConfig getInitConfig() {
        return initConfig;
    }

    public static void setPersonalAd(Context context, boolean enable) {
        SP.setsBundleData(context, FILE, "PersonalizedAdEnable", String.valueOf(enable));
    }

    public static boolean getPersonalAd(Context context) {
        return AdUtils.isPersonalAdEnable(context);
    }

    public static void updatePrivacyConfig(Context context, JSONObject config) {
        SP.setsBundleData(context, FILE, "PrivacyConfig", config.toString());
    }

    public static class InitConfig {
        private String adId;
        private String appId;

        public InitConfig setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public InitConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public String getAdId() {
            return adId;
        }

        public String getAppId() {
            return appId;
        }
    }
}
