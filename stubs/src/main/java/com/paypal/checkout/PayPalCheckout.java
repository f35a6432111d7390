// Stand-in for PayPal's checkout SDK (not served): shows no web checkout; the buyer cancels
// (unpaid) unless a test's own call sets another answer.
package com.paypal.checkout;

import com.paypal.checkout.approve.Approval;
import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.approve.OnApprove;
import com.paypal.checkout.cancel.OnCancel;
import com.paypal.checkout.config.CheckoutConfig;
import com.paypal.checkout.createorder.CreateOrder;
import com.paypal.checkout.createorder.CreateOrderActions;
import com.paypal.checkout.error.ErrorInfo;
import com.paypal.checkout.error.OnError;
import com.paypal.checkout.shipping.OnShippingChange;

public final class PayPalCheckout {
    public enum Answer { CANCEL, APPROVE, ERROR }

    /** The buyer's answer at the next checkout. */
    public static Answer nextAnswer = Answer.CANCEL;
    /** The settings of the last checkout, for the host to see. */
    public static CheckoutConfig config;
    private static OnApprove onApprove;
    private static OnCancel onCancel;
    private static OnError onError;

    /**
     * The shipping-change callback is dropped and never called.
     */
    public static void registerCallbacks(OnApprove approve, OnShippingChange shippingChange, OnCancel cancel, OnError error) {
        onApprove = approve;
        onCancel = cancel;
        onError = error;
    }

    public static void setConfig(CheckoutConfig checkoutConfig) {
        config = checkoutConfig;
    }

    public static void startCheckout(CreateOrder createOrder) {
        if (config == null) {
            throw new IllegalStateException("setConfig first");
        }
        CreateOrderActions order = new CreateOrderActions();
        createOrder.create(order);
        // Unlike the SDK, which answers after the buyer acts, the callback runs at once on this
        // thread, and nextAnswer then reverts to CANCEL.
        Answer answer = nextAnswer;
        nextAnswer = Answer.CANCEL;
        if (answer == Answer.APPROVE) {
            onApprove.onApprove(new Approval(new ApprovalData(order.getOrderId())));
        } else if (answer == Answer.ERROR) {
            onError.onError(new ErrorInfo(new Exception("Checkout of order " + order.getOrderId() + " failed")));
        } else {
            onCancel.onCancel();
        }
    }
}
