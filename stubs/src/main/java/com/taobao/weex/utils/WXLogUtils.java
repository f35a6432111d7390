// Stand-in for the Weex engine's log helper (the engine is not in the repo).
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
