// Stand-in for the host runtime's payment channel base (the runtime's core is not in the repo).
package io.dcloud.feature.payment;

import android.content.Context;

import io.dcloud.common.DHInterface.IWebview;

public abstract class AbsPaymentChannel {
    protected String id;
    protected String description;
    protected boolean serviceReady;
    /** The page that made the current call; set by the framework before each call. */
    protected IWebview mWebview;
    /** Where the current request's outcome goes; set by the framework before each call. */
    protected PaymentListener mListener;

    /** A request's outcome. */
    public interface PaymentListener {
        void onSuccess(PaymentResult result);

        void onError(int code, String message);
    }

    public void init(Context context) {
    }

    protected abstract void installService();

    protected abstract void request(String statement);

    /** Channels that can tell whether the device can pay answer the page's callback here. */
    protected void isReadyToPay(String statement, String callbackId) {
    }
}
