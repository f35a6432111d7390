// Stand-in for Stripe's payment sheet callback (Stripe's Android SDK is not served).
package com.stripe.android.paymentsheet;

public interface PaymentSheetResultCallback {
    void onPaymentSheetResult(PaymentSheetResult paymentSheetResult);
}
