// Stand-in for PayPal's order callback (PayPal's checkout SDK is not served).
package com.paypal.checkout.createorder;

public interface CreateOrder {
    void create(CreateOrderActions createOrderActions);
}
