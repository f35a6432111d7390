// Stand-in for PayPal's checkout error (PayPal's checkout SDK is not served).
package com.paypal.checkout.error;

public final class ErrorInfo {
    private final Exception error;

    public ErrorInfo(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
