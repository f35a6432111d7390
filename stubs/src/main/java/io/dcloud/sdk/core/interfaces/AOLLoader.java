// Stand-in for the ad SDK's loader callbacks (the SDK is not served).
package io.dcloud.sdk.core.interfaces;

import io.dcloud.sdk.core.entry.DCRetryRewardEntry;

public interface AOLLoader {
    interface RequestConvertResultListener {
        void onSuccess();

        void onError(int code, String message);
    }

    interface GetConvertResultListener {
        void onSuccess(DCRetryRewardEntry entry, int convertStatus);

        void onError(int code, String message);
    }
}
