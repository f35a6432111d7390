// Stand-in for the runtime's push framework (not in the repo): one push message.
package io.dcloud.feature.aps;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    public final String mContent;
    public final String mAppid;
    public final String mTitle;
    public String mPayload;

    public PushMessage(String content, String appid, String title) {
        mContent = content;
        mAppid = appid;
        mTitle = title;
    }

    /** What the page's "receive" event gets. */
    public JSONObject toJSON() {
        try {
            return new JSONObject().put("title", mTitle).put("content", mContent).put("payload", mPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
