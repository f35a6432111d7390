// Stand-in for the one-tap login SDK's callback (the service is not rebuilt).
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
