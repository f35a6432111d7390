/*
 * Callback a presenter uses to close the activity that hosts it.
 */
package io.dcloud.feature.payment.stripe;

public interface HandlePresenterListener {
    /** The presenter is done; its activity closes. */
    void onFinish();
}
