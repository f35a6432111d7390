// Stand-in for the Weex engine's custom measurement of a component (the engine is not in the repo).
package com.taobao.weex.layout;

public abstract class ContentBoxMeasurement {
    protected float mMeasureWidth;
    protected float mMeasureHeight;
    protected boolean mMeasureExactly;

    /** One measure pass: the given size is NaN where the style leaves it undefined; measureInternal sets the answer, width and height. */
    public void measure(float width, float height, int widthMeasureMode, int heightMeasureMode) {
        measureInternal(width, height, widthMeasureMode, heightMeasureMode);
    }

    public float getWidth() {
        return mMeasureWidth;
    }

    public float getHeight() {
        return mMeasureHeight;
    }

    public boolean isMeasureExactly() {
        return mMeasureExactly;
    }

    public abstract void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode);

    public abstract void layoutBefore();

    public abstract void layoutAfter(float computedWidth, float computedHeight);
}
