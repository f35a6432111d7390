// Stand-in for PayPal's order actions (PayPal's checkout SDK is not served).
package com.paypal.checkout.createorder;

public final class CreateOrderActions {
    private String orderId;

    /** Checks out an order made beforehand. */
    public void set(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
