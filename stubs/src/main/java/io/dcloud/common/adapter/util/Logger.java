// Stand-in for the host runtime's log helper (the runtime's core is not in the repo): logs to logcat.
package io.dcloud.common.adapter.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
