/*
 * Measures an image view so its size follows the drawable's aspect ratio. The shorter side of the
 * offered space is kept, and the other side is computed from the drawable's intrinsic width and
 * height. Without a drawable, the standard ImageView measurement is used.
 */
package com.talviren.bluervoice.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ResizableImageView extends AppCompatImageView {
    protected ResizableImageView() {
        super(null);
    }

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重写测量规则，根据图片的宽高比例计算控件尺寸
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        Drawable drawable = getDrawable();
        if (drawable == null) {
            // 没有图片时按默认规则测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // 图片原始尺寸与测量尺寸
        int dwidth = drawable.getIntrinsicWidth();
        int dheight = drawable.getIntrinsicHeight();
        // Only the spec sizes are read; the spec modes play no part in the result.
        int newWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Logs the intrinsic size, the offered sizes and the measured size left from the previous
        // pass.
        Log.d(getClass().getCanonicalName(), "计算控件的高度 onMeasure: drawWidth=" + dwidth + ",drawHeight=" + dheight + ",width=" + newWidth + ",height=" + newHeight + ",----  " + getMeasuredWidth() + ",----  " + getMeasuredHeight());

        // Keeps the width when it is the smaller side and derives the height, rounding up. For
        // example, 300 by 1000 offered with a 600 by 400 drawable gives height ceil(300*400/600) =
        // 200, so 300 by 200. Equal sizes take the else branch and derive the width from the
        // height.
        if (newWidth < newHeight) {
            newHeight = (int) Math.ceil((float) newWidth * dheight / dwidth);
        } else {
            newWidth = (int) Math.ceil((float) newHeight * dwidth / dheight);
        }

        setMeasuredDimension(newWidth, newHeight);
    }

}
