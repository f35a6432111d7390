// Stand-in for Stripe's payment sheet (Stripe's Android SDK is not served): shows no sheet; it
// ends cancelled (unpaid) unless a test's own call sets another result, which reaches the
// callback on the main thread as the real sheet's does.
package com.stripe.android.paymentsheet;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public final class PaymentSheet {
    /** The next sheet's result. */
    public static PaymentSheetResult nextResult = new PaymentSheetResult.Canceled();
    /** The settings of the last sheet shown, for the host to see. */
    public static Configuration lastConfiguration;
    private final PaymentSheetResultCallback callback;

    public PaymentSheet(ComponentActivity activity, PaymentSheetResultCallback callback) {
        this.callback = callback;
    }

    public void presentWithPaymentIntent(String paymentIntentClientSecret, Configuration configuration) {
        lastConfiguration = configuration;
        // No sheet is shown and the client secret is ignored; the answer is nextResult, reset to
        // Canceled, and posted to the main looper.
        final PaymentSheetResult result = nextResult;
        nextResult = new PaymentSheetResult.Canceled();
        new Handler(Looper.getMainLooper()).post(() -> callback.onPaymentSheetResult(result));
    }

    public static final class Configuration {
        private final CustomerConfiguration customer;

        Configuration(Builder builder) {
            customer = builder.customer;
        }

        public CustomerConfiguration getCustomer() {
            return customer;
        }

        public static final class Builder {
            private CustomerConfiguration customer;

            /**
             * Only customer is kept; the display name, delayed-methods flag and billing details
             * are ignored, unlike the SDK's builder.
             */
            public Builder(String merchantDisplayName) {
            }

            public Builder allowsDelayedPaymentMethods(boolean allows) {
                return this;
            }

            public Builder customer(CustomerConfiguration customer) {
                this.customer = customer;
                return this;
            }

            public Builder defaultBillingDetails(BillingDetails billingDetails) {
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }

    public static final class CustomerConfiguration {
        public CustomerConfiguration(String id, String ephemeralKeySecret) {
        }
    }

    public static final class Address {
        public Address(String city, String country, String line1, String line2, String postalCode, String state) {
        }
    }

    public static final class BillingDetails {
        public BillingDetails(Address address, String email, String name, String phone) {
        }
    }
}
