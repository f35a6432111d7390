/*
 * Builds the presenter named in the intent by reflection and gives it this activity and a listener
 * whose onFinish calls finish().
 */
package io.dcloud.feature.payment.stripe;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

/**
 * An invisible activity that runs the HandlePresenter named by its "class_name" extra and closes
 * when the presenter is done.
 */
public class TransparentActivity extends ComponentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandlePresenter presenter;
        try {
            // The class must extend HandlePresenter and have a public (ComponentActivity,
            // HandlePresenterListener) constructor.
            presenter = (HandlePresenter) Class.forName(getIntent().getStringExtra("class_name"))
                    .getConstructor(ComponentActivity.class, HandlePresenterListener.class)
                    .newInstance(this, (HandlePresenterListener) this::finish);
        } catch (ReflectiveOperationException e) {
            // An unknown class name or a missing constructor fails onCreate.
            throw new IllegalStateException(e);
        }
        // Added before ON_CREATE is dispatched, so the presenter sees the whole lifecycle.
        getLifecycle().addObserver(presenter);
    }
}
