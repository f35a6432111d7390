// Stand-in for the ad SDK's feed ad view maker (the SDK is not served).
package io.dcloud.sdk.core.v3.fd;

import android.app.Activity;
import android.view.View;

public class DCCustomFeedAOL {
    private final DCFeedAOL ad;
    private final Activity activity;

    public DCCustomFeedAOL(DCFeedAOL ad, Activity activity) {
        this.ad = ad;
        this.activity = activity;
    }

    public View getFeedAOLView() {
        return ad.getView(activity);
    }
}
