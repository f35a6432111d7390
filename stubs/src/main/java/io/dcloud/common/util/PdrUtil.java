// Stand-in for the host runtime's value helpers (the runtime's core is not in the repo):
// emptiness, sizes and colours.
package io.dcloud.common.util;

public class PdrUtil {
    public static boolean isEmpty(Object value) {
        return value == null || "".equals(value);
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A size as px: "50%" of basePx, or CSS px ("12px" or "12") times scale; defaultValue when it is neither. */
    public static int convertToScreenInt(String value, int basePx, int defaultValue, float scale) {
        if (isEmpty(value)) {
            return defaultValue;
        }
        String v = value.trim().toLowerCase(java.util.Locale.ENGLISH);
        try {
            if (v.endsWith("%")) {
                return (int) (basePx * Float.parseFloat(v.substring(0, v.length() - 1)) / 100);
            }
            return (int) (Float.parseFloat(v.endsWith("px") ? v.substring(0, v.length() - 2) : v) * scale);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A path on the device's shared storage. */
    public static boolean isDeviceRootDir(String url) {
        return url.startsWith(android.os.Environment.getExternalStorageDirectory().getPath());
    }

    public static boolean isNetPath(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /** "#rgb", "#rrggbb" or "#aarrggbb" as a colour. */
    public static int stringToColor(String color) {
        if (color.length() == 4 && color.startsWith("#")) {
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);
        }
        return android.graphics.Color.parseColor(color);
    }
}
