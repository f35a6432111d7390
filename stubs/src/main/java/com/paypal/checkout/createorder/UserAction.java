// Stand-in for PayPal's user actions (PayPal's checkout SDK is not served).
package com.paypal.checkout.createorder;

public enum UserAction {
    CONTINUE, PAY_NOW
}
