/*
 * Hosts two FundDetailFragment pages in a ViewPager with a tab strip, one titled gold and one
 * titled fortunella_venosa. Each page receives its fund type, "1" or "2", as the
 * EXTRA_FUND_DETAIL_TYPE argument, and the fragment uses it to query and format its list.
 */
package com.talviren.bluervoice.mine.wallet;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.view.smarttab.CusFragmentPagerItemAdapter;
import com.talviren.bluervoice.view.smarttab.CustomSmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_fund_detail)
public class FundDetailActivity extends BaseActivity {

    @ViewInject(R.id.tab_viewpager)
    ViewPager viewPager;

    @ViewInject(R.id.tablayout)
    CustomSmartTabLayout tabLayout;

    private FragmentPagerItems.Creator pagerItemsCreator;
    private CusFragmentPagerItemAdapter pagerAdapter;

    private void initViewPager() {
        // Tab order follows the add calls, so the gold page comes first and the type "2" page
        // second.
        pagerItemsCreator = FragmentPagerItems.with(this);
        Bundle goldBundle = new Bundle();
        goldBundle.putString("com.talviren.bluervoice.EXTRA_FUND_DETAIL_TYPE", "1");
        pagerItemsCreator.add(getResources().getString(R.string.gold), FundDetailFragment.class,
                goldBundle);
        Bundle fortunellaBundle = new Bundle();
        fortunellaBundle.putString("com.talviren.bluervoice.EXTRA_FUND_DETAIL_TYPE", "2");
        pagerItemsCreator.add(getResources().getString(R.string.fortunella_venosa), FundDetailFragment.class,
                fortunellaBundle);

        // create() builds the page list, from which the adapter creates each fragment with its
        // bundle as arguments.
        pagerAdapter = new CusFragmentPagerItemAdapter(getSupportFragmentManager(), pagerItemsCreator.create());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.wallet_fund_detail));
        rhythmView.setVisibility(View.GONE);
        initViewPager();
    }
}
