/*
 * Base for a job that TransparentActivity builds by reflection through this exact
 * (ComponentActivity, HandlePresenterListener) constructor and then adds as a lifecycle observer,
 * so subclasses must keep that constructor.
 */
package io.dcloud.feature.payment.stripe;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleObserver;

/**
 * One job run inside TransparentActivity: it follows the activity's lifecycle and calls
 * listener.onFinish() when it is done.
 */
public class HandlePresenter implements LifecycleObserver {
    protected final ComponentActivity activity;
    protected final HandlePresenterListener listener;

    public HandlePresenter(ComponentActivity activity, HandlePresenterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
