// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): reads numbers from page values.
package io.dcloud.feature.uniapp.utils;

public class UniUtils {
    /** A number, or a string holding one (an "px" suffix is dropped); null when it is neither. */
    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? null : Double.valueOf(value.toString().trim().replace("px", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer getInteger(Object value, Integer defaultValue) {
        Double n = number(value);
        return n == null ? defaultValue : Integer.valueOf(n.intValue());
    }

    public static int getInt(Object value) {
        return getInteger(value, 0);
    }

    public static long getLong(Object value) {
        Double n = number(value);
        return n == null ? 0 : n.longValue();
    }

    public static float getFloat(Object value) {
        Double n = number(value);
        return n == null ? 0 : n.floatValue();
    }

    public static float parseFloat(Object value) {
        return getFloat(value);
    }
}
