// Stand-in for the ad SDK's draw ad load callback (the SDK is not served).
package io.dcloud.sdk.core.v3.dw;

import java.util.List;

import org.json.JSONArray;

public interface DCDrawAOLLoadListener {
    void onDrawAOLLoad(List<DCDrawAOL> drawAds);

    void onError(int code, String message, JSONArray adFlowInfo);
}
