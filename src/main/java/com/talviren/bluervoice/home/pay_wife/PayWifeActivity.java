/*
 * Hosts four content tabs in a ViewPager with a custom smart tab strip: album, audio, radio and
 * video, in that order. initContent sets the title from a string resource, hides the rhythm view
 * and then builds the tabs.
 */
package com.talviren.bluervoice.home.pay_wife;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.view.smarttab.CusFragmentPagerItemAdapter;
import com.talviren.bluervoice.view.smarttab.CustomSmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_wife)
public class PayWifeActivity extends BaseActivity {

    @ViewInject(R.id.tab_viewpager)
    ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    CustomSmartTabLayout tabLayout;

    private FragmentPagerItems.Creator pagerItemsCreator;// TabLayout分页项构建器
    private CusFragmentPagerItemAdapter pagerAdapter;// ViewPager适配器

    /**
     * Tab order follows the add calls below; each page is given as a fragment class for the pager
     * adapter to create.
     */
    private void initTabs() {


        pagerItemsCreator = FragmentPagerItems.with(this);
        pagerItemsCreator.add(getResources().getString(R.string.mine_album_title), PayAlbumFragment.class);
        pagerItemsCreator.add(getResources().getString(R.string.mine_audio_title), PayAudioFragment.class);
        pagerItemsCreator.add(getResources().getString(R.string.mine_radio_title), PayRadioFragment.class);
        pagerItemsCreator.add(getResources().getString(R.string.mine_video_title), PayVideoFragment.class);

        pagerAdapter = new CusFragmentPagerItemAdapter(getSupportFragmentManager(), pagerItemsCreator.create());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 with four pages keeps every tab's fragment alive, so switching tabs does
        // not rebuild their lists.
        viewPager.setOffscreenPageLimit(4);
        // Must follow setAdapter, since the tab layout builds its tabs from the pager's adapter.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.home_pay_fine));
        rhythmView.setVisibility(View.GONE);
        initTabs();
    }
}
