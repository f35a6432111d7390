// Stand-in for Stripe's key settings (Stripe's Android SDK is not served): keeps the publishable key.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {
    static String publishableKey;

    public static void init(Context context, String publishableKey) {
        // Kept only in this static field; the SDK also persists it and offers getInstance().
        PaymentConfiguration.publishableKey = publishableKey;
    }
}
