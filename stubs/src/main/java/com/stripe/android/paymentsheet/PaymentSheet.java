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
        final PaymentSheetResult result = nextResult;
        nextResult = new PaymentSheetResult.Canceled();
        new Handler(Looper.getMainLooper()).post(() -> callback.onPaymentSheetResult(result));
    }

    public static final class Configuration {
        final String merchantDisplayName;
        final boolean allowsDelayedPaymentMethods;
        final CustomerConfiguration customer;
        final BillingDetails defaultBillingDetails;

        Configuration(Builder builder) {
            merchantDisplayName = builder.merchantDisplayName;
            allowsDelayedPaymentMethods = builder.allowsDelayedPaymentMethods;
            customer = builder.customer;
            defaultBillingDetails = builder.defaultBillingDetails;
        }

        public CustomerConfiguration getCustomer() {
            return customer;
        }

        public static final class Builder {
            private final String merchantDisplayName;
            private boolean allowsDelayedPaymentMethods;
            private CustomerConfiguration customer;
            private BillingDetails defaultBillingDetails;

            public Builder(String merchantDisplayName) {
                this.merchantDisplayName = merchantDisplayName;
            }

            public Builder allowsDelayedPaymentMethods(boolean allows) {
                allowsDelayedPaymentMethods = allows;
                return this;
            }

            public Builder customer(CustomerConfiguration customer) {
                this.customer = customer;
                return this;
            }

            public Builder defaultBillingDetails(BillingDetails billingDetails) {
                defaultBillingDetails = billingDetails;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }

    public static final class CustomerConfiguration {
        final String id;
        final String ephemeralKeySecret;

        public CustomerConfiguration(String id, String ephemeralKeySecret) {
            this.id = id;
            this.ephemeralKeySecret = ephemeralKeySecret;
        }
    }

    public static final class Address {
        final String city;
        final String country;
        final String line1;
        final String line2;
        final String postalCode;
        final String state;

        public Address(String city, String country, String line1, String line2, String postalCode, String state) {
            this.city = city;
            this.country = country;
            this.line1 = line1;
            this.line2 = line2;
            this.postalCode = postalCode;
            this.state = state;
        }
    }

    public static final class BillingDetails {
        final Address address;
        final String email;
        final String name;
        final String phone;

        public BillingDetails(Address address, String email, String name, String phone) {
            this.address = address;
            this.email = email;
            this.name = name;
            this.phone = phone;
        }
    }
}
