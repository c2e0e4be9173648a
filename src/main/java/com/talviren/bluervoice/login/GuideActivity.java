/*
 * Shows a swipeable guide of four full-page images and opens the login screen when the last page
 * is tapped. initContent builds one ImageView per image up front. It then gives the ViewPager an
 * inline adapter that adds and removes those same views as pages come and go, so no page is
 * rebuilt.
 */
package com.talviren.bluervoice.login;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 引导页面
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.view_pager)
    ViewPager viewPager;

    private int[] guideImageIds;
    private ImageView[] guideImageViews;

    @Override
    public void initContent() {
        guideImageIds = new int[]{R.mipmap.guide_one_icon,
                R.mipmap.guide_two_icon,
                R.mipmap.guide_three_icon,
                R.mipmap.guide_four_icon};

        guideImageViews = new ImageView[guideImageIds.length];
        for (int i = 0; i < guideImageViews.length; i++) {
            ImageView view = new ImageView(this);
            guideImageViews[i] = view;
            view.setBackgroundResource(guideImageIds[i]);

            // Only the last page gets a click listener, so the earlier pages can only be swiped
            // past.
            if (i == guideImageViews.length - 1) {
                view.setOnClickListener(this);
            }
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view itself is returned as the page key, and isViewFromObject matches it by
                // identity.
                container.addView(guideImageViews[position]);
                return guideImageViews[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(guideImageViews[position]);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return guideImageViews.length;
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        launchActivity(LoginActivity.class);
        // Finishing keeps the guide off the back stack once login is open.
        finish();
    }
}
