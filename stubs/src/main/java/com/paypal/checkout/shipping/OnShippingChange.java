// Stand-in for PayPal's shipping-change callback (PayPal's checkout SDK is not served).
package com.paypal.checkout.shipping;

public interface OnShippingChange {
    void onShippingChanged(ShippingChangeData shippingChangeData, ShippingChangeActions shippingChangeActions);
}
