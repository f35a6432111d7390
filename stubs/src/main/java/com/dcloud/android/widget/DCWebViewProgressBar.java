// Stand-in for the runtime's web page progress bar (the runtime's core is not in the repo): a
// thin bar that grows while the page loads, fills and hides when it has loaded.
package com.dcloud.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DCWebViewProgressBar extends View {
    private final Paint mPaint = new Paint();
    private float mProgress;
    private ValueAnimator mAnimator;

    public DCWebViewProgressBar(Context context) {
        super(context);
    }

    public void setColorInt(int color) {
        int alpha = mPaint.getAlpha();
        mPaint.setColor(color);
        mPaint.setAlpha(alpha);
    }

    public void setAlphaInt(int alpha) {
        mPaint.setAlpha(alpha);
    }

    /** Grows from nothing towards nine tenths while loading. */
    public void startProgress() {
        animateTo(0f, 0.9f, 3000, false);
    }

    /** Fills, then hides. */
    public void finishProgress() {
        animateTo(mProgress, 1f, 200, true);
    }

    private void animateTo(float from, float to, long duration, final boolean hide) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(from, to).setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (hide) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                }
            });
        }
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * mProgress, getHeight(), mPaint);
    }
}
