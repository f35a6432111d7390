// Stand-in for PayPal's shipping change (PayPal's checkout SDK is not served).
package com.paypal.checkout.shipping;

public final class ShippingChangeData {
}
