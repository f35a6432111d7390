// Stand-in for the ad SDK's full-screen video load callback (the SDK is not served).
package io.dcloud.sdk.core.v3.fs;

import org.json.JSONArray;

public interface DCFSAOLLoadListener {
    void onError(int code, String message, JSONArray extra);

    void onFullScreenAOLLoad();
}
