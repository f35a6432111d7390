// Stand-in for PayPal's payment intents (PayPal's checkout SDK is not served).
package com.paypal.checkout.config;

public enum PaymentButtonIntent {
    CAPTURE
}
