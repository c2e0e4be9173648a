package com.talviren.bluervoice.view.smarttab;

import android.content.Context;
import android.util.AttributeSet;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * The app's tab strip over a ViewPager, styled from its layout attributes (stl_*); callers bind
 * it with setViewPager after the pager has its adapter.
 */
public class CustomSmartTabLayout extends SmartTabLayout {

    public CustomSmartTabLayout(Context context) {
        super(context);
    }

    public CustomSmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
