// Stand-in for PayPal's error callback (PayPal's checkout SDK is not served).
package com.paypal.checkout.error;

public interface OnError {
    void onError(ErrorInfo errorInfo);
}
