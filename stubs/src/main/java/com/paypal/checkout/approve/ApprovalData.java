// Stand-in for PayPal's approval data (PayPal's checkout SDK is not served).
package com.paypal.checkout.approve;

public final class ApprovalData {
    private final String orderId;

    public ApprovalData(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
