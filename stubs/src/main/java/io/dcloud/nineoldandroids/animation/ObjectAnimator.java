// Stand-in for the runtime's animation library (not served): hands on to android.animation.ObjectAnimator,
// which sets the target's property through its setter.
package io.dcloud.nineoldandroids.animation;

public final class ObjectAnimator extends ValueAnimator {
    /**
     * Private, unlike NineOldAndroids' public no-argument constructor; only ofFloat and ofObject
     * build one here, with no ofInt.
     */
    private ObjectAnimator(android.animation.ObjectAnimator animator) {
        super(animator);
    }

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    @SuppressWarnings("unchecked")
    public static ObjectAnimator ofObject(Object target, String propertyName, final TypeEvaluator evaluator, Object... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofObject(target, propertyName,
                (android.animation.TypeEvaluator<Object>) evaluator::evaluate, values));
    }

    @Override
    public ObjectAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }
}
