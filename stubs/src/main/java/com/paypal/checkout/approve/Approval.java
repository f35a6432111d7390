// Stand-in for PayPal's buyer's approval (PayPal's checkout SDK is not served).
package com.paypal.checkout.approve;

public final class Approval {
    private final ApprovalData data;

    public Approval(ApprovalData data) {
        this.data = data;
    }

    public ApprovalData getData() {
        return data;
    }
}
