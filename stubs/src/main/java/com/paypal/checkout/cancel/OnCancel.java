// Stand-in for PayPal's cancel callback (PayPal's checkout SDK is not served).
package com.paypal.checkout.cancel;

public interface OnCancel {
    void onCancel();
}
