// Stand-in for the ad SDK's draw (full-screen video feed) ad (the SDK is not served).
package io.dcloud.sdk.core.v3.dw;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;

public class DCDrawAOL {
    private final DCloudAOLSlot slot;

    DCDrawAOL(DCloudAOLSlot slot) {
        this.slot = slot;
    }
}
