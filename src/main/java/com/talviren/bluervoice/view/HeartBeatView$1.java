package com.talviren.bluervoice.view;

import android.animation.ValueAnimator;

/**
 * Copies the animated float into view.scale. postInvalidate works from any thread.
 */
class HeartBeatView$1 implements ValueAnimator.AnimatorUpdateListener {
    HeartBeatView view;

    @Override
    public void onAnimationUpdate (ValueAnimator animation) {
        view.scale = (float) animation.getAnimatedValue();
        view.postInvalidate();
    }
}
