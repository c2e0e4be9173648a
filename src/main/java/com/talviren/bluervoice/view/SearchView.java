/*
 * Draws a radar-style search indicator: a background bitmap centered in the padded content area
 * and a smaller device bitmap circling that center. onSizeChanged fixes the center and preloads
 * both bitmaps, and onDraw paints the background and then the device at the current angle. An
 * endless ObjectAnimator drives the angle through setAngle, and each step posts a redraw.
 * Detaching pauses the rotation and recycles the bitmaps; reattaching resumes the rotation, and
 * the lazy loader decodes the bitmaps again when they are next needed.
 */
package com.talviren.bluervoice.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.talviren.bluervoice.R;

public class SearchView extends View {

    /**
     * Either bitmap may be recycled on detach, so each use goes through loadBitmap, which decodes
     * it again when it is null or recycled.
     */
    private Bitmap bgBitmap;
    private Bitmap deviceBitmap;

    private Paint paint = null;

    /**
     * 需要自定位圆点的坐标
     */
    private int centerX, centerY;

    private ObjectAnimator animator = null;
    private boolean running = false;
    /**
     * Set on detach from the running flag so that the next attach resumes the rotation once.
     */
    private boolean restartOnAttach = false;

    /**
     * 绘制的角度
     */
    private int angle = 0;

    public SearchView(Context context) {
        super(context);
        initPaint();
    }

    public SearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    /**
     * AT_MOST caps the desired size by the parent's limit, EXACTLY keeps the given size and
     * UNSPECIFIED takes the desired size.
     */
    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                size = Math.min(desiredSize(), size);
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
                size = desiredSize();
                break;
        }
        return size;
    }

    /**
     * The desired size is the background's longer side plus the larger padding pair: a 200x180
     * bitmap with 10px padding on every side gives 200 + 20 = 220. It is 0 when the resource fails
     * to decode.
     */
    private int desiredSize() {
        bgBitmap = loadBitmap(bgBitmap, R.mipmap.search_device_bg_icon);
        if (bgBitmap == null) return 0;
        return Math.max(bgBitmap.getWidth(), bgBitmap.getHeight())
                + Math.max(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
    }

    /**
     * Decodes resId only when the cached bitmap is null or recycled, and otherwise returns it
     * unchanged; callers test the result for null.
     */
    private Bitmap loadBitmap(Bitmap bitmap, int resId) {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
            Drawable drawable = getResources().getDrawable(resId);
            if (bitmap == null) return null;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int left = centerX - width / 2;
            int top = centerY - height / 2;
            int right = centerX + width / 2;
            int bottom = centerY + height / 2;
            drawable.setBounds(left, top, right, bottom);
        }
        return bitmap;
    }

    private void drawBackground(Canvas canvas) {
        if (canvas == null) return;

        bgBitmap = loadBitmap(bgBitmap, R.mipmap.search_device_bg_icon);
        if (bgBitmap != null) {
            canvas.drawBitmap(bgBitmap, centerX - bgBitmap.getWidth() / 2, centerY - bgBitmap.getHeight() / 2, paint);
        }
    }

    private void drawDevice(Canvas canvas) {
        if (canvas == null) return;

        deviceBitmap = loadBitmap(deviceBitmap, R.mipmap.search_device_icon);
        if (deviceBitmap != null) {
            // The radius keeps the device inside the background: with a 200px background and a
            // 40px device, (100 - 20) * 0.9 = 72px. The halving uses integer division before the
            // float scale.
            float radius = (bgBitmap.getWidth() / 2 - deviceBitmap.getWidth() / 2) * 0.9F; // 半径计算，取0.9倍
            // Degrees become radians. At 0 the device sits right of center and at 90 below it,
            // because screen y grows downward, so a rising angle moves clockwise.
            float x = (float) (centerX + radius * Math.cos((Math.PI * (double) angle) / (double) 180));
            float y = (float) (centerY + radius * Math.sin((Math.PI * (double) angle) / (double) 180));
            // Shifts from the orbit point to the top-left corner that drawBitmap expects.
            x -= deviceBitmap.getWidth() / 2;
            y -= deviceBitmap.getHeight() / 2;
            canvas.drawBitmap(deviceBitmap, x, y, paint);
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    private void recycleBitmaps() {
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }
        if (deviceBitmap != null && !deviceBitmap.isRecycled()) {
            deviceBitmap.recycle();
        }
    }

    public void startAnimation() {
        // The guard keeps repeated calls from restarting the sweep at 0.
        if (running) return;
        stopAnimation();
        if (animator == null) {
            // Drives the angle property through setAngle by name: a full turn every 3000 ms,
            // repeating forever at a constant speed.
            animator = ObjectAnimator.ofInt(this, "angle", new int[]{0, 360}).setDuration(3000);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.start();
        running = true;
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            running = false;
            // Cancel leaves the angle at its last value, so the redraw shows the device frozen in
            // place.
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (restartOnAttach) {
            restartOnAttach = false;
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Captured before stopAnimation clears running; if these lines were swapped, the resume
        // would be lost.
        restartOnAttach = running;
        stopAnimation();
        recycleBitmaps();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawDevice(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingBottom() - getPaddingTop();

        // For w=300 with left padding 20 and right padding 0, width is 280 and centerX is 140 + 20
        // = 160.
        centerX = width / 2 + getPaddingLeft();
        centerY = height / 2 + getPaddingTop();

        bgBitmap = loadBitmap(bgBitmap, R.mipmap.search_device_bg_icon);
        deviceBitmap = loadBitmap(deviceBitmap, R.mipmap.search_device_icon);
    }

    @Keep
    public void setAngle(int angle) {
        this.angle = angle;
        postInvalidate();
    }
}
