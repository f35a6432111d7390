// Stand-in for the runtime's animation library (not served): a value between two others.
package io.dcloud.nineoldandroids.animation;

public interface TypeEvaluator<T> {
    T evaluate(float fraction, T startValue, T endValue);
}
