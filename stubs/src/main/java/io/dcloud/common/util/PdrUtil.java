// Stand-in for the host runtime's value helpers (the runtime's core is not in the repo):
// emptiness, sizes and colours.
package io.dcloud.common.util;

import android.graphics.Color;

public class PdrUtil {
    public static boolean isEmpty(Object value) {
        return value == null || "".equals(value);
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A size such as "60px", "60" or "50%" (of base); the default when it is none. */
    public static float parseFloat(String value, int base, float defaultValue) {
        try {
            if (value.endsWith("%")) {
                return base * Float.parseFloat(value.substring(0, value.length() - 1)) / 100f;
            }
            return Float.parseFloat(value.endsWith("px") ? value.substring(0, value.length() - 2) : value);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String value, int base, int defaultValue) {
        return (int) parseFloat(value, base, defaultValue);
    }

    /** A status bar takes a colour that shows: not fully transparent. */
    public static boolean checkStatusbarColor(int color) {
        return Color.alpha(color) != 0;
    }
}
