/*
 * An EditText whose input filter caps text at a weighted length: characters below 128 count 1 and
 * every other char counts 2, measured against maxLength from the EditFilterText styleable (default
 * 20). Input that would pass the cap is cut to the prefix that still fits.
 */
package com.talviren.bluervoice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.talviren.bluervoice.R;

public class EditFilterText extends AppCompatEditText {
    int maxLength = 20;
    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
            // A lone space or newline arriving as the whole input is rejected.
            if(source.equals(" ") || source.toString().contentEquals("\n"))
                return "";
            int keep = 0;
            int i=0;
            // Counts dest outside the span being replaced, stopping once it passes
            // maxLength.
            for (;keep <= maxLength&&i<dest.length();){
                if (i >= dstart && i < dend){
                    // part of the span being replaced, not counted
                }else if ((int)dest.charAt(i) < 128){
                    keep++;
                }else {
                    keep +=2;
                }
                i++;
            }

            // Existing text already over the cap accepts nothing new.
            if(keep>maxLength)
                return "";

            // keep continues from the existing text's count
            int x = 0;
            for (;keep <= maxLength&&x<source.length();){
                if ((int)source.charAt(x) < 128){
                    keep++;
                }else {
                    keep +=2;
                }
                x++;
            }

            // The loop stops after the char that pushed keep past maxLength, so x-1 drops it.
            // Example, maxLength 20: 18 existing ASCII chars plus two non-ASCII chars reach 20,
            // then 22, so one is kept.
            return source.subSequence(0, keep > maxLength ? x-1 : x);
        }
    };
    public EditFilterText(Context context) {
        super(context);
        initAttributes(null,0);
    }

    public EditFilterText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs,0);
    }

    public EditFilterText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs,defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditFilterText);
        maxLength = a.getInt(0,20);
        a.recycle();
        // setFilters replaces any filters set earlier, including an XML maxLength, with this one.
        setFilters(new InputFilter[]{lengthFilter});
    }

}
