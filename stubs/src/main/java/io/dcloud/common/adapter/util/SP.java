// Stand-in for the host runtime's preferences helper (the runtime's core is not in the repo):
// stores in SharedPreferences.
package io.dcloud.common.adapter.util;

import android.content.Context;

public class SP {
    public static String getBundleData(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setsBundleData(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
