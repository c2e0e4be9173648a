package com.talviren.bluervoice.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A vertical wheel picker of strings. Five rows show at once; the middle one is the selection,
 * drawn larger and darker between two lines. Dragging scrolls the list, and on release it snaps
 * to the nearest row and reports it through OnSelectListener.onSelectEnd; while dragging, each
 * change of the middle row goes to onSelecting.
 */
public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;

    private ArrayList<String> data = new ArrayList<>();
    private int selected = 0;
    /**
     * Scroll distance from the selected row, in pixels; positive when dragged downwards.
     */
    private float offset = 0;
    private float lastY;
    private OnSelectListener onSelectListener;

    private Paint textPaint;
    private Paint selectedPaint;
    private Paint linePaint;
    private float textSize;
    private float selectedTextSize;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(textSize);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.parseColor("#333333"));
        selectedPaint.setTextSize(selectedTextSize);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#E0E0E0"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    /**
     * Replaces the rows and selects the first one.
     */
    public void setData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    /**
     * Replaces the rows and keeps the selected index, moved to the last row when the new list is
     * shorter. The listener hears onSelectEnd when the kept index changes.
     */
    public void refreshData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        offset = 0;
        if (selected > this.data.size() - 1) {
            selected = Math.max(this.data.size() - 1, 0);
            if (onSelectListener != null && !this.data.isEmpty()) {
                onSelectListener.onSelectEnd(selected, this.data.get(selected));
            }
        }
        invalidate();
    }

    /**
     * Selects the row at index without telling the listener. An index outside the list is
     * ignored.
     */
    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private float getRowHeight() {
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : selectedTextSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (selectedTextSize * 2 * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = getRowHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, linePaint);
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - selected) * rowHeight + offset;
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            boolean middle = Math.abs(y - centerY) < rowHeight / 2;
            Paint paint = middle ? selectedPaint : textPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                moveSelection();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveSelection();
                offset = 0;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onSelectListener != null) {
                    onSelectListener.onSelectEnd(selected, data.get(selected));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the selection by whole rows while the offset exceeds half a row, stopping at both
     * ends of the list.
     */
    private void moveSelection() {
        float rowHeight = getRowHeight();
        int before = selected;
        while (offset > rowHeight / 2 && selected > 0) {
            selected--;
            offset -= rowHeight;
        }
        while (offset < -rowHeight / 2 && selected < data.size() - 1) {
            selected++;
            offset += rowHeight;
        }
        if (selected == 0 && offset > 0) {
            offset = Math.min(offset, rowHeight / 2);
        }
        if (selected == data.size() - 1 && offset < 0) {
            offset = Math.max(offset, -rowHeight / 2);
        }
        if (before != selected && onSelectListener != null) {
            onSelectListener.onSelecting(selected, data.get(selected));
        }
    }

    /**
     * Selection callbacks: onSelecting while dragging, onSelectEnd once the wheel settles.
     */
    public interface OnSelectListener {
        void onSelectEnd(int index, String value);

        void onSelecting(int index, String value);
    }
}
