// Stand-in for the host runtime's JS bridge helpers (the runtime's core is not in the repo):
// builds the callback script and runs it in the IWebview.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 9;

    /** Builds the page's callback call: status, the message (JSON text or a quoted string) and whether the callback stays. */
    public static String callbackScript(String callbackId, String msg, int status, boolean isJson, boolean keepCallback) {
        String message = isJson && !PdrUtil.isEmpty(msg) ? msg : JSONObject.quote(msg == null ? "" : msg);
        return "window.__dcloud_callback&&__dcloud_callback(" + JSONObject.quote(callbackId) + "," + status + ","
                + message + "," + keepCallback + ");";
    }

    public static void execCallback(IWebview webview, String callbackId, String msg, int status, boolean isJson, boolean keepCallback) {
        webview.executeScript(callbackScript(callbackId, msg, status, isJson, keepCallback));
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject msg, int status, boolean keepCallback) {
        execCallback(webview, callbackId, String.valueOf(msg), status, msg != null, keepCallback);
    }

    /** The message is taken as JSON when it is an object or array text. */
    public static void execCallback(IWebview webview, String callbackId, String msg, int status, boolean keepCallback) {
        boolean isJson = msg != null && (msg.startsWith("{") || msg.startsWith("["));
        execCallback(webview, callbackId, msg, status, isJson, keepCallback);
    }

    /** A value a call returns to the page at once, as JS text: a string is quoted unless isString is false. */
    public static String wrapJsVar(String value, boolean isString) {
        return isString ? JSONObject.quote(value == null ? "" : value) : value;
    }

    public static String wrapJsVar(JSONArray value) {
        return String.valueOf(value);
    }

    public static String wrapJsVar(boolean value) {
        return String.valueOf(value);
    }
}
