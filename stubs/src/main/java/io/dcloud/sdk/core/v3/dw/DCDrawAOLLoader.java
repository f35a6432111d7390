// Stand-in for the ad SDK's draw ad loader (the SDK is not served): answers `count` ads, at least one.
package io.dcloud.sdk.core.v3.dw;

import android.app.Activity;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.base.DCBaseAOL;

import java.util.ArrayList;
import java.util.List;

public class DCDrawAOLLoader {
    public DCDrawAOLLoader(Activity activity) {
    }

    public void load(DCloudAOLSlot slot, DCDrawAOLLoadListener listener) {
        DCBaseAOL.answer(slot, () -> {
            List<DCDrawAOL> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getCount()); i++) {
                ads.add(new DCDrawAOL(slot));
            }
            listener.onDrawAOLLoad(ads);
        }, listener::onError);
    }
}
