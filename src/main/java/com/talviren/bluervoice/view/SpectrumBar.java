/*
 * Draws a row of rounded bars that bounce like an audio spectrum inside a centered square. Each
 * bar has its own ValueAnimator that moves a height fraction in [0, 1]. Update callbacks store the
 * fraction in values and post a redraw. While running is true, each end callback calls animateBar
 * again with a new random target and duration, so the bars move at independent rhythms.
 * onSizeChanged sizes the square and the bar rectangle that onDraw scales per bar, and
 * setVisibility pauses the bars while hidden and resumes them when shown.
 */
package com.talviren.bluervoice.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talviren.bluervoice.R;

import java.util.ArrayList;
import java.util.List;

public class SpectrumBar extends View {

    /**
     * 小竖条的数量
     */
    private int barCount = 6;
    /**
     * 控件布局的大小
     */
    private float contentSize, contentHeight;
    /**
     * Margins that center the square along the longer side; onSizeChanged always sets one of them
     * to 0.
     */
    float offsetX, offsetY;
    /**
     * 每个小竖条的底圆角半径
     */
    private float barRadius = 2;

    /**
     * 每个小竖条的颜色
     */
    private int barColor = getResources().getColor(R.color.white);

    /**
     * 每个小竖条的宽度
     */
    private float barWidth = dpToPx(2.2f);

    private RectF barRect;

    /**
     * Each bar run lasts a random time between minDuration and animDuration milliseconds.
     */
    private long animDuration = 500, minDuration = 100;
    /**
     * 记录每个小竖条的大小
     */
    private List<Float> values = new ArrayList<>();

    /**
     * 每个小竖条的属性动画
     */
    private List<Animator> animators;
    /**
     * 小竖条是否正在执行动画
     */
    private boolean running;

    /**
     * 隐藏前是否正在执行动画，重新显示时据此恢复
     */
    private boolean resumeOnShow;

    private Paint paint;

    public SpectrumBar(Context context) {
        super(context);
        initPaint();
    }

    public SpectrumBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SpectrumBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private enum AnimStatus {
        START, END, CANCEL;
    }

    /**
     * 获取某个小竖条当前的动画大小
     *
     * @param index 某个小竖条的下标
     * @return 当前动画的大小
     */
    private float valueAt(int index) {
        // Once the list holds barCount entries, this is a plain lookup. Otherwise missing slots
        // get a random start shaped by position. With six bars, bars 0 to 3 are capped at (6 - i)
        // / 6, so bar 0 can reach 1.0 and bar 3 only 0.5, while bars 4 and 5 take half a random
        // value. The Math.pow branch is reached only when barCount is at least 8.
        int s = values.size();
        if (s == barCount) return values.get(index);
        for (int i = 0; i < Math.max(values.size(), barCount); i++) {
            if (i < s && i < barCount) continue;
            if (i >= s && i < barCount) {
                if (i > barCount / 2) {
                    values.add(i, getRandomValue() / 2);
                } else if (i / 4 == 0) {
                    values.add(i, Math.min(getRandomValue(), (float) (barCount - i) / barCount));

                } else {
                    values.add(i, Math.min(getRandomValue(), ((barCount - i) + (float) Math.pow(2, i % 4)) / barCount));
                }
            } else if (i < s && i >= barCount) {
                values.remove(i);
            }
        }
        return values.get(index);
    }

    /**
     * Truncates to whole pixels: 2.2dp at density 2 gives 4.4, which is stored as 4.
     */
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    private int measureSize(int defaultSize, int measureSpec) {
        int size = defaultSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else if (mode == MeasureSpec.AT_MOST) {
            size = Math.min(size, specSize);
        }
        return size;
    }

    /**
     * animateBar reads valueAt first, which fills the list to barCount entries, so updates
     * normally take the first branch and overwrite only barIndex.
     */
    private void updateValue(int barIndex, float value) {
        int s = values.size();
        if (s == barCount) {
            values.set(barIndex, value);
        } else {

            for (int i = 0; i < Math.max(values.size(), barCount); i++) {
                if (i < s && i < barCount) continue;
                if (i >= s && i < barCount) {
                    values.set(i, getRandomValue());
                } else if (i < s && i >= barCount) {
                    values.remove(i);
                }
            }
            values.set(barIndex, value);
        }

    }

    /**
     * Each run starts from the bar's current height, so the bar never jumps, and then heads to a
     * random target under the same position caps as valueAt. Bars past the middle pass through two
     * halved random values. With the defaults, the duration falls in [100, 500) ms.
     */
    private void animateBar(ValueAnimator animator, int i) {
        if (i > barCount / 2) {
            animator.setFloatValues(valueAt(i), getRandomValue() / 2, getRandomValue() / 2);
        } else if (i / 4 == 0) {
            animator.setFloatValues(valueAt(i), Math.min(getRandomValue(), (float) (barCount - i) / barCount));
        } else {
            animator.setFloatValues(valueAt(i), Math.min(getRandomValue(), ((barCount - i) + (float) Math.pow(2, i % 4)) / barCount));
        }
        animator.setStartDelay(10);
        animator.setDuration((long) (Math.random() * (animDuration - minDuration) + minDuration));
        animator.start();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private List<Animator> createAnimators() {
        List<Animator> result = new ArrayList<>();
        for (int i = 0; i < barCount; i++) {
            ValueAnimator animator = new ValueAnimator();
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateValue(index, (float) animation.getAnimatedValue());
                    postInvalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // This relaunch keeps the bars moving without a repeat count. It also fires
                    // after a cancel, because Animator.cancel ends the animator too, so running
                    // must already be false by then.
                    if (running) animateBar((ValueAnimator) animation, index);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            result.add(animator);
        }
        return result;
    }

    /**
     * 生成随机数，因为动画的大小取值范围是[0, 1]，所以生成的随机数也在[0, 1]
     *
     * @return 返回随机数
     */
    private float getRandomValue() {
        return (float) Math.random();
    }

    /**
     * START launches only idle animators, and CANCEL or END touch only running ones, so repeating
     * a status has no effect.
     */
    private void setAnimationStatus(AnimStatus status) {
        if (animators == null) return;
        int s = animators.size();
        for (int i = 0; i < s; i++) {
            Animator animator = animators.get(i);
            boolean state = animator.isRunning();
            switch (status) {
                case CANCEL:
                    if (!state) continue;
                    animator.cancel();
                    break;
                case END:
                    if (!state) continue;
                    animator.end();
                    break;

                case START:
                    if (state) continue;
                    animateBar((ValueAnimator) animator, i);
                    break;
            }
        }
    }

    public void startAnimation() {
        // A hidden view never starts; setVisibility starts it later through resumeOnShow.
        if (running || getVisibility() != View.VISIBLE) return;
        if (animators == null) animators = createAnimators();
        running = true;
        setAnimationStatus(AnimStatus.START);
    }

    public void stopAnimation() {
        // Cleared before the cancel so that the end callbacks do not relaunch the bars. Detaching
        // also clears resumeOnShow, so it sets up no later restart.
        running = false;
        resumeOnShow = false;
        setAnimationStatus(AnimStatus.CANCEL);
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(barColor);

        for (int i = 0; i < barCount; i++) {

            canvas.save();

            // Bars sit two widths apart, a bar followed by an equal gap. The origin moves to the
            // bottom of the square so that scaling shrinks each bar toward its base.
            canvas.translate(i * 2 * barWidth, contentHeight + offsetY);
            Log.d(getClass().getCanonicalName(), "onDraw: 频谱动画 value = " + valueAt(i));
            if (running) {
                // barRect spans from -contentHeight to 0, so a y scale of 0.4 leaves the bar 40%
                // as tall and still resting on the bottom edge.
                canvas.scale(1, valueAt(i));
            } else if (i % 2 == 0) {
                canvas.scale(1, 0.7f);
            } else {
                canvas.scale(1, 0.3f);
            }
            canvas.drawRoundRect(barRect, barRadius, barRadius, paint);

            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Six bars need 11 widths, bars plus gaps: a 4px bar gives 44px. The default height reuses
        // this width, so the unconstrained view is square.
        int width = (int) (barWidth * (2 * barCount - 1));
        width = measureSize(width, widthMeasureSpec);

        int height = measureSize(width, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        PointF contentSizePoint = new PointF();
        contentSizePoint.set(w, h);

        // The square side is the shorter dimension, centered along the longer one: w=100, h=60
        // gives side 60, offsetX 20 and a bar width of 60 / 11, about 5.45.
        if ((1.0f * h) <= w) {
            contentSize = 1.0f * h;
            contentHeight = contentSize;
            offsetX = (w - contentSize) / 2;
            offsetY = 0;
        } else {
            contentSize = 1.0f * w;
            contentHeight = contentSize;
            offsetX = 0;
            offsetY = (h - contentHeight) / 2;
        }
        barWidth = contentSize / (2 * barCount - 1);

        // Horizontal centering is built into the rectangle; vertical centering comes from the
        // translate in onDraw.
        barRect = new RectF(offsetX, -contentHeight, offsetX + barWidth, 0);
    }

    public void setColor(@ColorInt int color) {
        barColor = color;
    }

    public void setColorResources(@ColorRes int color) {
        setColor(getResources().getColor(color));
    }

    public void setRadius(float radius) {
        barRadius = radius;
    }

    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
                // Includes resumeOnShow so that hiding twice in a row, such as GONE then
                // INVISIBLE, keeps the pending restart that stopAnimation clears.
                boolean wasRunning = running || resumeOnShow;
                stopAnimation();
                resumeOnShow = wasRunning;
            } else {
                // super.setVisibility has already run, so startAnimation sees VISIBLE and does not
                // return early.
                if (resumeOnShow) {
                    resumeOnShow = false;
                    startAnimation();
                }
            }
        }
    }
}
