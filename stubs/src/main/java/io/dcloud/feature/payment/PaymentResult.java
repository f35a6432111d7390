// Stand-in for the host runtime's payment result (the runtime's core is not in the repo).
package io.dcloud.feature.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentResult {
    private final AbsPaymentChannel channel;
    /** The channel's own answer, as its service gave it. */
    public String rawDataJson;

    public PaymentResult(AbsPaymentChannel channel) {
        this.channel = channel;
    }

    /** What the page's callback receives: the channel and its raw answer. */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject().put("id", channel.id).put("description", channel.description);
        return new JSONObject().put("channel", json).put("rawdata", rawDataJson);
    }
}
