/*
 * Gives a text view pressed feedback by darkening its background, changing its text alpha, or
 * both, as set by the filtration mode. Modes 0 and 2 tint the background, and modes 0 and 1 change
 * the text. setPressed derives the pressed text color from defaultColor, and the setTextColor
 * overrides keep defaultColor in step with colors set while the view is not pressed.
 */
package com.talviren.bluervoice.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talviren.bluervoice.R;

public class TextFilterView extends AppCompatTextView {

    private int defaultColor;
    private int filtration;

    public TextFilterView(Context context) {
        this(context, null);
    }

    public TextFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultColor(getCurrentTextColor());
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextFilterView);
        // Reads index 0 of the TextFilterView styleable; when the attribute is absent, the mode is
        // 1, text only.
        setFiltration(typedArray.getInt(0, 1));
        typedArray.recycle();
    }

    private void setDefaultColor(int color) {
        defaultColor = color;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getFiltration() {
        return filtration;
    }

    public void setFiltration(int filtration) {
        this.filtration = filtration;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (!isInEditMode()) {
            final int filtration = getFiltration();
            if ((filtration == 0) || (filtration == 2)) {
                final Drawable background = getBackground();
                if (background != null) {
                    if (pressed) {
                        // Multiplying by 0xCC in each channel darkens the background to about 80%
                        // of every channel.
                        background.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY);
                    } else {
                        background.clearColorFilter();
                    }
                }
            }
            if ((filtration == 0) || (filtration == 1)) {
                if (pressed) {
                    // Doubles a faint alpha and halves a strong one so the change stays visible:
                    // 100 becomes 200, 255 becomes 127 and 0 stays 0. The clamp keeps the result
                    // within 0 to 255.
                    int alpha = Color.alpha(getDefaultColor());
                    if (alpha < Color.alpha(0x80FFFFFF)) {
                        alpha += alpha;
                    } else {
                        alpha /= 2;
                    }
                    final int alphaMax = Color.alpha(0xFFFFFFFF);
                    final int alphaMin = Color.alpha(0x00000000);
                    if (alpha > alphaMax) alpha = alphaMax;
                    else if (alpha < alphaMin) alpha = alphaMin;

                    // Rebuilds the stored color with only its alpha replaced, and calls super so
                    // the override below does not drop the change while pressed.
                    super.setTextColor(ColorStateList.valueOf(getDefaultColor()).withAlpha(alpha).getDefaultColor());
                } else {
                    super.setTextColor(getDefaultColor());
                }
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        final int filtration = getFiltration();
        if (filtration == 0 || filtration == 1) {
            // In the text modes, colors set while pressed are ignored, so the pressed tint is
            // never saved as the default.
            if (!isPressed()) {
                super.setTextColor(color);
                setDefaultColor(getCurrentTextColor());
            }
        } else {
            super.setTextColor(color);
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        final int filtration = getFiltration();
        if (filtration == 0 || filtration == 1) {
            if (!isPressed()) {
                super.setTextColor(colors);
                setDefaultColor(getCurrentTextColor());
            }
        } else {
            super.setTextColor(colors);
        }
    }
}
