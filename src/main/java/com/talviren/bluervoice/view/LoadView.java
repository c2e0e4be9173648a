/*
 * Draws an animated loading indicator of seven vertical bars in a square area: a tall centre bar
 * with three shorter bars on each side. start() builds seven endlessly repeating animators. Each
 * animator's update listener writes its bar's current vertical scale into the shared scales array
 * and invalidates, so onDraw redraws every bar with the latest factors. The bar geometry comes
 * from onSizeChanged, which computes the centre, radius and the two rectangles that drawBars
 * positions and scales. cancelAnimations stops and discards the running animators.
 */
package com.talviren.bluervoice.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LoadView extends View {


    /**
     * Binds one animator to one slot of scales. On each frame it copies the animated float into
     * that slot and requests a redraw, so all seven animators feed one shared draw pass.
     */
    private class UpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final int index;

        UpdateListener(int i) {
            this.index = i;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            scales[index] = (Float) animation.getAnimatedValue();
            invalidate();
        }
    }

    private List<Animator> animators = new ArrayList<>();
    private LinearInterpolator interpolator = null;
    /**
     * Vertical scale factor per bar, where 1 means unscaled. Index 0 is the centre bar, 1 to 3 are
     * the left bars from outermost inward, and 4 to 6 are the right bars from innermost outward.
     */
    private float[] scales = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f};

    private Paint paint = null;
    private int centerX;
    private int centerY;
    private float radius;
    /**
     * Half of each bar's width in pixels. At density 2.0, 1.5dp gives 1.5*2+0.5 = 3.5, which
     * truncates to 3, so bars are 6px wide.
     */
    private final int halfBarWidth = dpToPx(1.5f);
    private RectF sideBarRect = null;
    private RectF centerBarRect = null;

    public LoadView(Context context) {
        super(context);
        initPaint(null, 0);
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs, 0);
    }

    public LoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(attrs, defStyleAttr);
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    private void drawBars(Canvas canvas) {
        //中间竖条
        canvas.save();
        // Scales only vertically about the view centre, so the bar grows or shrinks equally above
        // and below centerY.
        canvas.scale(1f, scales[0], centerX, centerY);
        canvas.drawRect(centerBarRect, paint);
        canvas.restore();

        //左边3条
        for (int i = 0; i < 3; i++) {
            canvas.save();
            // sideBarRect sits at centerX - 0.9r, so shifts of 0, 0.3r and 0.6r place the left
            // bars at -0.9r, -0.6r and -0.3r from the centre.
            canvas.translate(i * 0.3f * radius, 0);
            canvas.scale(1f, scales[i + 1], centerX, centerY);
            canvas.drawRect(sideBarRect, paint);
            canvas.restore();
        }

        //右边3条
        for (int i = 0; i < 3; i++) {
            canvas.save();
            // Shifts of 1.2r, 1.5r and 1.8r mirror the left side, placing these bars at +0.3r,
            // +0.6r and +0.9r.
            canvas.translate((i + 4) * 0.3f * radius, 0);
            canvas.scale(1f, scales[i + 4], centerX, centerY);
            canvas.drawRect(sideBarRect, paint);
            canvas.restore();
        }
    }

    private void initPaint(AttributeSet attributeSet, int defStyle) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#FF705C"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void startAnimations() {
        // Cancelling first makes repeated start() calls replace the animators rather than stack
        // extra ones writing the same scales slots.
        cancelAnimations();

        if (interpolator == null) {
            interpolator = new LinearInterpolator();
        }

        for (int i = 0; i < 7; i++) {
            ValueAnimator animator = new ObjectAnimator();
            animator.setTarget(this);

            // The centre bar shrinks to half height while the side bars double. A side bar's
            // doubled half-height of 0.6r then equals the centre bar's resting half-height.
            if (i == 0) {
                animator.setFloatValues(1, 0.5f, 1f);
            } else {
                animator.setFloatValues(1, 2f, 1f);
            }

            animator.addUpdateListener(new UpdateListener(i));
            animator.setInterpolator(interpolator);
            animator.setDuration(800);

            int delay = 0;

            // Delays grow from the outer bars (0 ms) through the middle pair (200 ms) to the inner
            // pair (400 ms), so the stretch travels inward from both edges. The centre bar starts
            // with the middle pair.
            switch (i) {
                case 1:
                    delay = 0;
                    break;
                case 2:
                    delay = 200;
                    break;
                case 3:
                case 4:
                    delay = 400;
                    break;
                case 5:
                    delay = 200;
                    break;
                case 6:
                    delay = 0;
                    break;
                case 0:
                    delay = 200;
                    break;
            }

            // The start delay applies only before the first cycle. Later repeats restart at once,
            // so the 800 ms cycles stay offset from one another.
            animator.setStartDelay(delay);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            animators.add(animator);
        }
    }

    public void start() {
        startAnimations();
    }

    public void cancelAnimations() {
        // Does nothing when no animators are held.
        if (animators == null || animators.size() <= 0)
            return;

        for (int i = 0, size = animators.size(); i < size; i++) {
            animators.get(i).cancel();
        }

        // Clearing the list lets the next startAnimations fill it from empty.
        animators.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBars(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the spec with the smaller size, mode included, as both width and height, so the
        // view is measured square. For example, 400 wide by 300 high yields 300 by 300 under the
        // height spec's mode.
        int size = MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec) ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingBottom() - getPaddingTop();
        centerX = getPaddingLeft() + contentWidth / 2;
        centerY = getPaddingTop() + contentHeight / 2;
        // The halving is integer division, done before the 0.8 factor. Content of 101 by 120 gives
        // 101/2 = 50, then a radius of 40.0.
        radius = Math.min(contentWidth, contentHeight) / 2 * 0.8f;

        // Side bars are centred 0.9r left of centre with half-height 0.3r. drawBars translates
        // this single rect into all six side positions.
        sideBarRect = new RectF(centerX - halfBarWidth - radius * 0.9f,
                centerY - radius * 0.3f,
                centerX + halfBarWidth - radius * 0.9f,
                centerY + radius * 0.3f);

        // The centre bar's half-height is 0.6r, twice that of the side bars.
        centerBarRect = new RectF(centerX - halfBarWidth,
                centerY - radius * 0.6f,
                centerX + halfBarWidth,
                centerY + radius * 0.6f);
    }
}
