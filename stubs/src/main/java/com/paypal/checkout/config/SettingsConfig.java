// Stand-in for PayPal's settings (PayPal's checkout SDK is not served).
package com.paypal.checkout.config;

public final class SettingsConfig {
    final boolean loggingEnabled;
    final boolean showWebCheckout;

    public SettingsConfig(boolean loggingEnabled, boolean showWebCheckout) {
        this.loggingEnabled = loggingEnabled;
        this.showWebCheckout = showWebCheckout;
    }
}
