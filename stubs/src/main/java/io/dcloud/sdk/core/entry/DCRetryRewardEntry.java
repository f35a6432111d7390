// Stand-in for the ad SDK's second-reward record (the SDK is not served).
package io.dcloud.sdk.core.entry;

import org.json.JSONException;
import org.json.JSONObject;

public class DCRetryRewardEntry {
    private final DCloudAOLSlot slot;

    public DCRetryRewardEntry(DCloudAOLSlot slot) {
        this.slot = slot;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("adpid", slot.getAdpid()).put("userId", slot.getUserId()).put("extra", slot.getExtra());
    }
}
