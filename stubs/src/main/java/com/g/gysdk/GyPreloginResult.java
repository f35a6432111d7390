// Stand-in for the one-tap login SDK's pre-login result (the service is not rebuilt).
package com.g.gysdk;

public class GyPreloginResult {
    final String number;
    final String carrier;

    GyPreloginResult(String number, String carrier) {
        this.number = number;
        this.carrier = carrier;
    }

    /** The carrier's terms of the number check. */
    public String getPrivacyName() {
        return carrier + " terms of service";
    }

    /** The stand-in has no terms page to show. */
    public String getPrivacyUrl() {
        return "about:blank";
    }
}
