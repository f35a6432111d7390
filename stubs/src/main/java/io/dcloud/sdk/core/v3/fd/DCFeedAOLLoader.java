// Stand-in for the ad SDK's feed ad loader (the SDK is not served): answers `count` ads, at least one.
package io.dcloud.sdk.core.v3.fd;

import android.app.Activity;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;

import java.util.ArrayList;
import java.util.List;

public class DCFeedAOLLoader {
    public DCFeedAOLLoader(Activity activity) {
    }

    public void load(DCloudAOLSlot slot, DCFeedAOLLoadListener listener) {
        DCBaseAOL.answer(slot, () -> {
            List<DCFeedAOL> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getCount()); i++) {
                ads.add(new DCFeedAOL(slot));
            }
            listener.onFeedAOLLoad(ads);
        }, listener::onError);
    }
}
