// Stand-in for the runtime's animation library (not served): hands on to android.animation.AnimatorSet.
package io.dcloud.nineoldandroids.animation;

public final class AnimatorSet extends Animator {
    private final android.animation.AnimatorSet mSet = new android.animation.AnimatorSet();

    @Override
    android.animation.Animator target() {
        return mSet;
    }

    /**
     * Only playTogether here; NineOldAndroids also offers playSequentially and play.
     */
    public void playTogether(Animator... items) {
        android.animation.Animator[] targets = new android.animation.Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            targets[i] = items[i].target();
        }
        mSet.playTogether(targets);
    }
}
