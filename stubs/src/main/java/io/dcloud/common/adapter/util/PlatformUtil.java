// Stand-in for the host runtime's platform helpers (the runtime's core is not in the repo).
package io.dcloud.common.adapter.util;

public class PlatformUtil {
    public static String getBundleData(String file, String key) {
        return SP.getBundleData(file, key);
    }
}
