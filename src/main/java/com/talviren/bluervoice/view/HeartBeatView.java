/*
 * Paints a black background, then a ring drawable centered in the padded content area and sized
 * from pulseBitmap, then the heart bitmap over it. onSizeChanged computes the center, and onDraw
 * reads it along with the current scale and alpha. setBounds turns scale into the ring's
 * rectangle, so each change of scale or alpha redrawn by the listeners makes the ring grow or fade
 * while the heart stays put.
 */
package com.talviren.bluervoice.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a ring scaled by scale and faded by alpha behind a centered heart bitmap, on black.
 * scaleListener and alphaListener write scale and alpha.
 */
public class HeartBeatView extends View {

    private Drawable ringDrawable;

    private int minSize;
    private int centerX;
    private int centerY;
    private Bitmap pulseBitmap;
    private Bitmap heartBitmap;
    private Paint paint;
    int alpha;
    float scale;

    /**
     * Copies the animated float into scale. postInvalidate works from any thread.
     */
    private final ValueAnimator.AnimatorUpdateListener scaleListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate (ValueAnimator animation) {
            scale = (float) animation.getAnimatedValue();
            postInvalidate();
        }
    };

    /**
     * Copies the animated int into alpha, which the ring's setAlpha expects in 0–255.
     */
    private final ValueAnimator.AnimatorUpdateListener alphaListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate (ValueAnimator animation) {
            alpha = (int) animation.getAnimatedValue();
            postInvalidate();
        }
    };

    public HeartBeatView(Context context) {
        super(context);
    }

    public HeartBeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Spans half the pulse bitmap's size times scale on each side of the center; the halving is
     * integer division first, so a 101 px bitmap at scale 1.5 spans 50 * 1.5 = 75 px each way.
     */
    private void setBounds (float scale) {
        ringDrawable.setBounds(
                centerX - (int) (pulseBitmap.getWidth()/2 * scale),
                centerY - (int) (pulseBitmap.getHeight()/2 * scale),
                centerX + (int) (pulseBitmap.getWidth()/2 * scale),
                centerY + (int) (pulseBitmap.getHeight()/2 * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(android.R.color.black));
        setBounds(scale);
        ringDrawable.setAlpha(alpha);
        ringDrawable.draw(canvas);
        // The heart is drawn after the ring and with alpha forced to 255, so it sits on top fully
        // opaque whatever the ring's fade.
        paint.setAlpha(255);
        canvas.drawBitmap(heartBitmap,centerX-heartBitmap.getWidth()/2, centerY-heartBitmap.getHeight()/2,paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        int specModeH = MeasureSpec.getMode(heightMeasureSpec);

        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);

        int sizeFinalW;
        int sizeFinalH;

        // An AT_MOST axis (as with wrap_content) gets 200 px, not dp; any other mode takes the
        // spec size.
        if (specModeW == MeasureSpec.AT_MOST && specModeH == MeasureSpec.AT_MOST) {
            sizeFinalW = 200;
            sizeFinalH = 200;
        } else if (specModeW == MeasureSpec.AT_MOST) {
            sizeFinalW = 200;
            sizeFinalH = sizeH;
        } else if (specModeH == MeasureSpec.AT_MOST) {
            sizeFinalW = sizeW;
            sizeFinalH = 200;
        } else {
            sizeFinalW = sizeW;
            sizeFinalH = sizeH;
        }

        setMeasuredDimension(sizeFinalW, sizeFinalH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        minSize = contentWidth < contentHeight ? contentWidth : contentHeight;
        // Example: width 300 with 10 px left and right padding gives content width 280 and centerX
        // 140 + 10 = 150.
        centerX = contentWidth / 2 + getPaddingLeft();
        centerY = contentHeight / 2 + getPaddingTop();
        setBounds(scale);
    }

}
