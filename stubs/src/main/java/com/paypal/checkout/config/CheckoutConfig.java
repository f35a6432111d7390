// Stand-in for PayPal's checkout settings (PayPal's checkout SDK is not served).
package com.paypal.checkout.config;

import android.app.Application;

import com.paypal.checkout.createorder.CurrencyCode;
import com.paypal.checkout.createorder.UserAction;

public final class CheckoutConfig {
    final Application application;
    final String clientId;
    final Environment environment;
    final CurrencyCode currencyCode;
    final UserAction userAction;
    final PaymentButtonIntent paymentButtonIntent;
    final SettingsConfig settingsConfig;
    final String returnUrl;

    public CheckoutConfig(Application application, String clientId, Environment environment, CurrencyCode currencyCode,
                          UserAction userAction, PaymentButtonIntent paymentButtonIntent, SettingsConfig settingsConfig,
                          String returnUrl) {
        this.application = application;
        this.clientId = clientId;
        this.environment = environment;
        this.currencyCode = currencyCode;
        this.userAction = userAction;
        this.paymentButtonIntent = paymentButtonIntent;
        this.settingsConfig = settingsConfig;
        this.returnUrl = returnUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
