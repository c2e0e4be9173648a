/*
 * Darkens the image while pressed by multiplying it with light gray, and removes the tint on
 * release.
 */
package com.talviren.bluervoice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageFilterView extends AppCompatImageView {


    public ImageFilterView(Context context){
        this(context,null);
    }
    public ImageFilterView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ImageFilterView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Skipped in the layout editor preview; clearColorFilter on release also removes any color
        // filter set by other code.
        if (!isInEditMode()) {
            if (pressed) {
                setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                clearColorFilter();
            }
        }
    }
}
