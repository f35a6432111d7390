// Stand-in for PayPal's currency codes (PayPal's checkout SDK is not served).
package com.paypal.checkout.createorder;

public enum CurrencyCode {
    AUD, BRL, CAD, CHF, CNY, CZK, DKK, EUR, GBP, HKD, HUF, ILS, JPY, MXN, MYR, NOK, NZD, PHP, PLN, RUB, SEK, SGD, THB, TWD, USD
}
