// Stand-in for PayPal's environments (PayPal's checkout SDK is not served).
package com.paypal.checkout.config;

public enum Environment {
    SANDBOX, LIVE
}
