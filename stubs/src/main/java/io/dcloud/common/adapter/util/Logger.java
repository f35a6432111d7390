// Stand-in for the host runtime's logger (the runtime's core is not in the repo): hands on to android.util.Log.
package io.dcloud.common.adapter.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
