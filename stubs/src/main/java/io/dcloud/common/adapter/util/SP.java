// Stand-in for the host runtime's preferences helper (the runtime's core is not in the repo):
// stores in SharedPreferences.
package io.dcloud.common.adapter.util;

import android.content.Context;

import io.dcloud.application.DCLoudApplicationImpl;

public class SP {
    public static String getBundleData(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    /** In the application's preferences; the empty string when unset. */
    public static String getBundleData(String file, String key) {
        return DCLoudApplicationImpl.self().getContext().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setBundleData(String file, String key, String value) {
        DCLoudApplicationImpl.self().getContext().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void setsBundleData(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
