// Stand-in for the host runtime's build and boot settings (the runtime's core is not in the repo).
package io.dcloud.common.util;

public class BaseInfo {
    /** The app's channel, fields separated by "|". */
    public static String sChannel = "";
    public static String sDefaultBootApp = "__HOST_APP__";
    /** The current app's own appid. */
    public static String sCurrentAppOriginalAppid = sDefaultBootApp;
    /** The app draws under a transparent status bar. */
    public static boolean isImmersive = false;
}
