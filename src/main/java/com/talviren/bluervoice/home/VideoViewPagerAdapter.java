/*
 * Pager adapter that reports zero pages and matches no view to any page object, so a pager using
 * it shows nothing.
 */
package com.talviren.bluervoice.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public class VideoViewPagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return false;
    }

}
