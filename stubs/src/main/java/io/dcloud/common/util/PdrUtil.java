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
}
