// Stand-in for the runtime's animation library (not served): hands on to android.animation.ValueAnimator.
package io.dcloud.nineoldandroids.animation;

public class ValueAnimator extends Animator {
    public interface AnimatorUpdateListener {
        void onAnimationUpdate(ValueAnimator animation);
    }

    final android.animation.ValueAnimator mAnimator;

    /**
     * Package-private, unlike NineOldAndroids' public no-argument constructor; only ofFloat builds
     * one here, with no ofInt or ofObject.
     */
    ValueAnimator(android.animation.ValueAnimator animator) {
        mAnimator = animator;
    }

    @Override
    android.animation.Animator target() {
        return mAnimator;
    }

    public static ValueAnimator ofFloat(float... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofFloat(values));
    }

    @Override
    public ValueAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public void addUpdateListener(final AnimatorUpdateListener listener) {
        mAnimator.addUpdateListener(animation -> listener.onAnimationUpdate(this));
    }

    public void removeAllUpdateListeners() {
        mAnimator.removeAllUpdateListeners();
    }

    public Object getAnimatedValue() {
        return mAnimator.getAnimatedValue();
    }
}
