// Stand-in for the host runtime's report helper (the runtime's core is not in the repo): the report
// server is not here, so each report is kept where the host can read it.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestUtil {
    public static class PointTime {
        /** Every report sent, in order. */
        public static final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

        /** Reports an ad error of an app: its adpid, code, message, report type and the SDK's detail. */
        public static void pre(IApp app, String adpid, String code, String msg, String type, JSONArray detail) {
            try {
                reports.add(new JSONObject().put("appid", app.obtainAppId()).put("adpid", adpid).put("code", code)
                        .put("message", msg).put("t", type).put("detail", detail));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
