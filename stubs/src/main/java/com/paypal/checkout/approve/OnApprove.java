// Stand-in for PayPal's approval callback (PayPal's checkout SDK is not served).
package com.paypal.checkout.approve;

public interface OnApprove {
    void onApprove(Approval approval);
}
