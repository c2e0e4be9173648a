/*
 * Lays out an array of strings as rounded bubbles that wrap into rows, draws them, and reports
 * which bubble was tapped. setText measures each string with the shared Paint and builds one RectF
 * per item in rectFList. It also writes contentHeight and the layout height, which onMeasure and
 * onDraw read, and findPositionAt hit-tests those rectangles. Layout depends on getWidth(), so
 * onSizeChanged reruns setText with the current array and the rows reflow on every size change. A
 * touch tracks one selectedPosition from down to up and calls OnBubbleClickListener only when
 * released over the same bubble.
 */
package com.talviren.bluervoice.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BubbleView extends View {
    /**
     * Passed through dpToPx, so it scales by screen density; the default row and column gaps then
     * copy the resulting pixel size.
     */
    private static final float DEFAULT_TEXT_SIZE_SP = 13;
    private static final float DEFAULT_ITEM_SPACE_DP = 0.8f;
    // 默认边框半径
    private static final float DEFAULT_FRAME_RADIUS_DP = -1;
    private Paint paint;
    private String[] text;
    /**
     * One rectangle per laid-out string, at the same index as text; setText overwrites entries in
     * place, appends new ones and trims extras.
     */
    private List<RectF> rectFList;
    private RectF tempRectF;
    private Rect textBounds;

    private boolean center;
    private float textSize;
    private float textSpaceRow;
    private float textSpaceColumn;
    private float strokeWidth;
    private float frameRadius;
    private int frameStrokeNormalColor = 0xFF999999;
    private int frameStrokeSelectedColor = 0xFF0F87E8;
    private int frameBackgroundNormalColor = 0x00FDF1F1;
    private int frameBackgroundSelectedColor = 0xFF0F87E8;

    private OnBubbleClickListener clickListener;

    {
        // Instance initializer: runs after the View superclass constructor and before each
        // constructor body, so getResources() inside dpToPx already works. setFrameRadius(-1)
        // moves the radius from its 0 default to the half-height value; the two color calls pass
        // the fields' own values and so change nothing.
        setTextSize(dpToPx(DEFAULT_TEXT_SIZE_SP));
        setTextSpaceRow(getTextSize());
        setTextSpaceColumn(getTextSize());
        setStrokeWidth(dpToPx(DEFAULT_ITEM_SPACE_DP));
        setFrameRadius(DEFAULT_FRAME_RADIUS_DP);
        setFrameStrokeColors(frameStrokeNormalColor, frameStrokeSelectedColor);
        setFrameBackgroundColors(frameBackgroundNormalColor, frameBackgroundSelectedColor);
    }

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Total height of all rows plus the row gaps between them, without padding; setText writes it
     * and onMeasure adds padding to it.
     */
    float contentHeight = 0;

    /**
     * Returns the index of the first rectangle containing the touch point, or -1 when the point
     * lies in no bubble.
     */
    private int findPositionAt(MotionEvent event) {
        for (int i = 0; i < getRectFList().size(); i++) {
            RectF rectF = getRectFList().get(i);
            if (rectF.contains(event.getX(), event.getY()))
                return i;
        }
        return -1;
    }

    private int measureTextWidth(String text, Paint paint) {
        if (textBounds == null)
            textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // left + width is the right edge of the bounds, so the leading side bearing counts toward
        // the width.
        return textBounds.left + textBounds.width();
    }

    private String ellipsize(String text) {
        String ellipsize = "...";
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The textSize term reserves room beside the text. Example: content width 100, textSize
        // 20, text measuring 90 gives 110 > 100, so characters are dropped until the rest plus
        // "..." fits, then "..." is appended.
        if (measureTextWidth(text, getPaint()) + getTextSize() > maxWidth)
            return ellipsizeWithSpace(text.substring(0, text.length() - 1), measureTextWidth(ellipsize, getPaint()))
                    + ellipsize;
        return text;
    }

    private String ellipsizeWithSpace(String text, float spaceWidth) {
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Drops one trailing character per recursive call until text + textSize + spaceWidth fits;
        // an empty string ends the recursion even if nothing fits.
        if (text.length() > 0 && measureTextWidth(text, getPaint()) + getTextSize() + spaceWidth > maxWidth)
            return ellipsizeWithSpace(text.substring(0, text.length() - 1), spaceWidth);
        return text;
    }

    private int measureDimension(int defaultSize, int measureSpec) {
        int measureMode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (measureMode) {
            case MeasureSpec.EXACTLY:
                defaultSize = size;
                break;
            case MeasureSpec.AT_MOST:
                defaultSize = Math.min(defaultSize, size);
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        return defaultSize;
    }

    private ValueAnimator animator;
    private int selectedPosition = -1;
    /**
     * 1 means no transition in progress: onDraw then draws every bubble at full size, and
     * onTouchEvent only handles touches while it is exactly 1.
     */
    private float animationProgress = 1f;

    /**
     * Created lazily; each animated frame copies its float value into animationProgress and
     * redraws.
     */
    private ValueAnimator getAnimator() {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animationProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        return animator;
    }

    private void setSelectedPosition(final int selectedPosition) {
        if (selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            invalidate();
        }
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: density 2.75 and 13 dp give 35.75 + 0.5 = 36.25, cast to
        // 36.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * At least one color must differ from the current pair; otherwise nothing changes.
     */
    public void setFrameStrokeColors(int normalColor, int selectedColor) {
        if (normalColor != frameStrokeNormalColor || selectedColor != frameStrokeSelectedColor) {
            frameStrokeNormalColor = normalColor;
            frameStrokeSelectedColor = selectedColor;
            invalidate();
        }
    }

    public boolean isCenter() {
        return center;
    }

    public void setFrameBackgroundColors(int normalColor, int selectedColor) {
        if (normalColor != frameBackgroundNormalColor || selectedColor != frameBackgroundSelectedColor) {
            frameBackgroundNormalColor = normalColor;
            frameBackgroundSelectedColor = selectedColor;
            invalidate();
        }
    }

    public int getFrameBackgroundNormalColor() {
        return frameBackgroundNormalColor;
    }

    public int getFrameBackgroundSelectedColor() {
        return frameBackgroundSelectedColor;
    }

    public float getFrameRadius() {
        return frameRadius;
    }

    public int getFrameStrokeNormalColor() {
        return frameStrokeNormalColor;
    }

    public int getFrameStrokeSelectedColor() {
        return frameStrokeSelectedColor;
    }

    public Paint getPaint() {
        if (paint == null)
            paint = new Paint();
        return paint;
    }

    public List<RectF> getRectFList() {
        if (rectFList == null)
            rectFList = new ArrayList<>();
        return rectFList;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public RectF getTempRectF() {
        if (tempRectF == null)
            tempRectF = new RectF();
        return tempRectF;
    }

    public String[] getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getTextSpaceColumn() {
        return textSpaceColumn;
    }

    public float getTextSpaceRow() {
        return textSpaceRow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for a null or empty array, even if rectangles from an earlier layout
        // remain.
        if (getText() != null && getText().length > 0) {
            // The shared Paint is reset each frame because the branches below switch style and
            // color per bubble; stroke width keeps the Paint default unless positive.
            getPaint().reset();
            getPaint().setAntiAlias(true);
            if (getStrokeWidth() > 0)
                getPaint().setStrokeWidth(getStrokeWidth());
            getPaint().setTextSize(getTextSize());
            getPaint().setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < Math.min(getRectFList().size(), getText().length); i++) {
                RectF rectF = getRectFList().get(i);
                String text = getText()[i];
                if (getSelectedPosition() == i) {
                    getPaint().setStyle(Paint.Style.FILL);
                    getPaint().setColor(getFrameBackgroundSelectedColor());
                    // Selected bubble: filled and outlined in the selected colors with white text,
                    // never scaled or moved. A radius of -1 becomes half the height, e.g. 21 for a
                    // 42 px tall bubble.
                    canvas.drawRoundRect(rectF, getFrameRadius() != -1 ? getFrameRadius() : rectF.height() / 2.0f, getFrameRadius() != -1 ? getFrameRadius() : rectF.height() / 2.0f, getPaint());
                    getPaint().setStyle(Paint.Style.STROKE);
                    getPaint().setColor(getFrameStrokeSelectedColor());
                    canvas.drawRoundRect(rectF, getFrameRadius() != -1 ? getFrameRadius() : rectF.height() / 2.0f, getFrameRadius() != -1 ? getFrameRadius() : rectF.height() / 2.0f, getPaint());
                    getPaint().setStyle(Paint.Style.FILL);
                    getPaint().setColor(0xFFFFFFFF);
                    // ascent is negative, so subtracting (ascent + descent) / 2 centers the glyphs
                    // vertically: ascent -18 and descent 5 put the baseline 6.5 px below centerY.
                    canvas.drawText(ellipsize(text), rectF.centerX(), rectF.centerY() - (getPaint().ascent() + getPaint().descent()) / 2, getPaint());
                } else {
                    float scale;
                    // With a selection, scale stays 0 until progress passes 0.5 and then climbs to
                    // 1, e.g. progress 0.75 gives 1 - 0.25 * 2 = 0.5; without one it follows
                    // progress directly.
                    if (getSelectedPosition() != -1) {
                        if (animationProgress > .5f)
                            scale = 1 - (1 - animationProgress) * 2;
                        else
                            scale = 0;
                    } else
                        scale = animationProgress;
                    float dx;
                    // dx pulls a wide frame in toward a circle as scale falls: width 100, height
                    // 40, scale 0.5 give dx = 30 * 0.5 = 15. A tall frame gets a negative dx and
                    // widens instead.
                    if (rectF.width() > rectF.height())
                        dx = (rectF.width() - rectF.height()) / 2.0f * (1 - scale);
                    else
                        dx = -(rectF.height() - rectF.width()) / 2.0f * (1 - scale);
                    getTempRectF().set(rectF.left + dx, rectF.top, rectF.right - dx, rectF.bottom);
                    int count = canvas.save();
                    // During the first 30% of progress the bubble is shifted toward the selected
                    // one: the factor 1 - p * 10 / 3 is 1 at p = 0 (full offset) and 0 at p = 0.3.
                    if (getSelectedPosition() != -1 && animationProgress <= .3f) {
                        RectF endRect = getRectFList().get(getSelectedPosition());
                        canvas.translate(
                                (endRect.centerX() - rectF.centerX()) * (1 - animationProgress * 10f / 3f),
                                (endRect.centerY() - rectF.centerY()) * (1 - animationProgress * 10f / 3f));
                    }
                    // Scales the frame by progress; the second scale below multiplies onto this
                    // one, so the text shrinks by progress * scale.
                    canvas.scale(animationProgress, animationProgress, rectF.centerX(), rectF.centerY());
                    getPaint().setStyle(Paint.Style.FILL);
                    getPaint().setColor(getFrameBackgroundNormalColor());
                    canvas.drawRoundRect(getTempRectF(), getFrameRadius() != -1 ? getFrameRadius() : getTempRectF().height() / 2.0f, getFrameRadius() != -1 ? getFrameRadius() : getTempRectF().height() / 2.0f, getPaint());
                    getPaint().setStyle(Paint.Style.STROKE);
                    getPaint().setColor(getFrameStrokeNormalColor());
                    canvas.drawRoundRect(getTempRectF(), getFrameRadius() != -1 ? getFrameRadius() : getTempRectF().height() / 2.0f, getFrameRadius() != -1 ? getFrameRadius() : getTempRectF().height() / 2.0f, getPaint());
                    canvas.scale(scale, scale, rectF.centerX(), rectF.centerY());
                    getPaint().setStyle(Paint.Style.FILL);
                    getPaint().setColor(0xFF051B28);
                    canvas.drawText(ellipsize(text), rectF.centerX(), rectF.centerY() - (getPaint().ascent() + getPaint().descent()) / 2, getPaint());
                    canvas.restoreToCount(count);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always ends up as the spec size; height asks for contentHeight plus padding,
        // capped or overridden by the height spec.
        setMeasuredDimension(measureDimension(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec),
                measureDimension((int) (contentHeight + getPaddingTop() + getPaddingBottom()), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout depends on getWidth(), so the current strings are laid out again for the new
        // width.
        setText(getText());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the default View handling unless there is text, a listener, and no
        // animation running or pending.
        if (!(getText() != null && getText().length > 0
                && clickListener != null
                && !getAnimator().isStarted()
                && !getAnimator().isRunning()
                && animationProgress == 1))
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelectedPosition(findPositionAt(event));
                break;
            case MotionEvent.ACTION_UP:
                if (getSelectedPosition() != -1) {
                    if (clickListener != null) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        // The listener gets this view, the string and its index; the selection is
                        // cleared after the call returns.
                        clickListener.onBubbleClick(this, getText()[getSelectedPosition()], getSelectedPosition());
                    }
                    setSelectedPosition(-1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (getSelectedPosition() != -1 && getSelectedPosition() != findPositionAt(event))
                    setSelectedPosition(-1);
                break;

            // Any other action, such as ACTION_CANCEL, drops the selection without a click.
            default:
                setSelectedPosition(-1);
                break;
        }
        return true;
    }

    public void setCenter(boolean center) {
        // Neither relays out nor redraws; centering applies at the next setText, which
        // onSizeChanged also runs.
        this.center = center;
    }

    public void setFrameRadius(float frameRadius) {
        // Values below -1 are ignored; -1 selects half-height corners, 0 square ones, and anything
        // larger a fixed radius in px.
        if (frameRadius >= -1 && frameRadius != this.frameRadius) {
            this.frameRadius = frameRadius;
            invalidate();
        }
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        this.clickListener = listener;
    }

    public void setStrokeWidth(float strokeWidth) {
        if (strokeWidth != this.strokeWidth)
            this.strokeWidth = strokeWidth;
    }

    public void setText(String[] text) {
        // Requires layout params to exist, since the computed height is written into them. Before
        // the first layout getWidth() is 0, so the rows built then are redone when onSizeChanged
        // reruns this method.
        getPaint().setTextSize(getTextSize());
        contentHeight = 0;
        this.text = text;
        if (getText() != null && getText().length > 0) {
            float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float measuredWidth = 0;
            int rowItemCount = 0;
            for (int i = 0; i < getText().length; i++) {
                String string = getText()[i];
                // Example with textSize 20 and text measuring 40: itemHeight 28, itemWidth 40 + 10
                // = 50, already at least 28, then + 28 = 78; the final height is 28 * 1.5 = 42.
                float itemHeight = getTextSize() * 1.4f;
                float itemWidth;
                itemWidth = measureTextWidth(string, getPaint()) + getTextSize() / 2.0f;
                if (itemWidth < itemHeight) itemWidth = itemHeight;
                itemWidth += itemHeight;
                itemHeight *= 1.5f;
                // Clamping to maxWidth guarantees that an item alone on a row fits, so the retry
                // after a wrap cannot repeat forever.
                if (itemWidth > maxWidth) itemWidth = (int) maxWidth;
                // A row's height is added when its first item is placed, preceded by a row gap for
                // every row after the first.
                if (measuredWidth == 0)
                    contentHeight = (contentHeight != 0 ? getTextSpaceRow() : 0f) + contentHeight + itemHeight;
                if (measuredWidth + itemWidth > maxWidth) {
                    // next row
                    i--;
                    // Center the finished row.
                    if (isCenter()) {
                        // This equals maxWidth - measuredWidth plus the trailing column gap that
                        // measuredWidth still includes. After i--, i is the row's last placed item, so
                        // i - j walks back through the row.
                        float offsetX = itemWidth + (maxWidth - (measuredWidth + itemWidth)) + getTextSpaceColumn();
                        for (int j = 0; j < rowItemCount; j++) {
                            RectF rectF = getRectFList().get(i - j);
                            rectF.set(rectF.left + offsetX / 2, rectF.top, rectF.right + offsetX / 2, rectF.bottom);
                        }
                    }
                    measuredWidth = 0;
                    rowItemCount = 0;
                } else {
                    rowItemCount++;
                    float left = getPaddingLeft() + (measuredWidth + itemWidth) - itemWidth;
                    // Rows are built top-down: bottom is the running content height and top sits
                    // one item height above it, moved down by strokeWidth.
                    float top = getPaddingTop() + contentHeight - itemHeight + getStrokeWidth();
                    float right = getPaddingLeft() + (measuredWidth + itemWidth);
                    float bottom = getPaddingTop() + contentHeight;
                    measuredWidth = measuredWidth + itemWidth + getTextSpaceColumn();
                    if (getRectFList().size() <= i) {
                        getRectFList().add(new RectF(left, top, right, bottom));
                    } else {
                        RectF rectF = getRectFList().get(i);
                        rectF.set(left, top, right, bottom);
                    }
                }
            }

            // Center the last row.
            if (isCenter()) {
                // Same centering as for earlier rows; measuredWidth here still carries the last
                // item's trailing column gap, which adding getTextSpaceColumn cancels.
                float offsetX = maxWidth - measuredWidth + getTextSpaceColumn();
                for (int i = 0; i < rowItemCount; i++) {
                    RectF rectF = getRectFList().get(text.length - 1 - i);
                    rectF.set(rectF.left + offsetX / 2, rectF.top, rectF.right + offsetX / 2, rectF.bottom);
                }
            }

            for (int i = 0; i < getRectFList().size(); i++) {
                // Drops rectangles left over from a longer earlier array so hit-testing and
                // drawing see only current items.
                if (getText().length <= i) {
                    getRectFList().remove(i);
                    i--;
                }
            }


            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = (int) (contentHeight + getStrokeWidth() * 2 + getPaddingTop() + getPaddingBottom());
            setLayoutParams(params);

            invalidate();
        } else {
            ViewGroup.LayoutParams params = getLayoutParams();
            // With no strings the view collapses to its vertical padding; rectFList is left as it
            // was, but onDraw and onTouchEvent check the text first.
            params.height = getPaddingTop() + getPaddingBottom();
            setLayoutParams(params);
            invalidate();
        }
    }

    public void setTextSize(float textSize) {
        // Only positive sizes are accepted; existing bubble rectangles keep their old size until
        // setText runs again.
        if (textSize > 0 && textSize != this.textSize) {
            this.textSize = textSize;
            invalidate();
        }
    }

    public void setTextSpaceColumn(float textSpaceColumn) {
        if (textSpaceColumn >= 0 && textSpaceColumn != this.textSpaceColumn) {
            this.textSpaceColumn = textSpaceColumn;
            invalidate();
        }
    }

    public void setTextSpaceRow(float textSpaceRow) {
        if (textSpaceRow >= 0 && textSpaceRow != this.textSpaceRow) {
            this.textSpaceRow = textSpaceRow;
            invalidate();
        }
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleView bubbleView, String s, int position);
    }
}
