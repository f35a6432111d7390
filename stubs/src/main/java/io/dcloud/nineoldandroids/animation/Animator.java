// Stand-in for the runtime's animation library (not served): hands on to android.animation.
package io.dcloud.nineoldandroids.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;

public abstract class Animator {
    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }

    /** The android.animation animator that does the work. */
    abstract android.animation.Animator target();

    /**
     * Each call wraps the listener in a fresh adapter; unlike NineOldAndroids, there is no
     * removeListener or getListeners, so only removeAllListeners drops it.
     */
    public void addListener(final AnimatorListener listener) {
        target().addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.onAnimationStart(Animator.this);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.onAnimationEnd(Animator.this);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                listener.onAnimationCancel(Animator.this);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                listener.onAnimationRepeat(Animator.this);
            }
        });
    }

    public void removeAllListeners() {
        target().removeAllListeners();
    }

    public Animator setDuration(long duration) {
        target().setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        target().setInterpolator(interpolator);
    }

    public void start() {
        target().start();
    }

    public void cancel() {
        target().cancel();
    }

    public boolean isRunning() {
        return target().isRunning();
    }
}
