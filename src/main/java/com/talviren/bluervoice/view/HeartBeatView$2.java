package com.talviren.bluervoice.view;

import android.animation.ValueAnimator;

/**
 * Copies the animated int into view.alpha, which the ring's setAlpha expects in 0–255.
 */
class HeartBeatView$2 implements ValueAnimator.AnimatorUpdateListener {
    HeartBeatView view;

    @Override
    public void onAnimationUpdate (ValueAnimator animation) {
        view.alpha = (int) animation.getAnimatedValue();
        view.postInvalidate();
    }
}
