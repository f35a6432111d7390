// Stand-in for PayPal's settings (PayPal's checkout SDK is not served).
package com.paypal.checkout.config;

public final class SettingsConfig {
    /**
     * Both flags are dropped here; the SDK's settings keep them.
     */
    public SettingsConfig(boolean loggingEnabled, boolean showWebCheckout) {
    }
}
