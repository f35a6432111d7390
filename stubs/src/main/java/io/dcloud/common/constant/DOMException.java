// Stand-in for the host runtime's error texts (the runtime's core is not in the repo).
package io.dcloud.common.constant;

import org.json.JSONException;
import org.json.JSONObject;

public class DOMException {
    public static final String MSG_STATISTICS_SERVICE_INVALID = "Statistics service is not available";

    /** The error object a page's callback receives. */
    public static String toJSON(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final String MSG_BUSINESS_PARAMETER_HAS_NOT = "Business parameter is missing";
    public static final String MSG_USER_CANCEL = "User cancelled";

    /** The text of an error message, as a channel reports it with its code. */
    public static String toString(String message) {
        return message;
    }
}
