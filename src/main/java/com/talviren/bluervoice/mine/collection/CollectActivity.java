/*
 * Hosts the collection screen: a ViewPager with four tabs in the order album, video, audio and
 * coup, each titled from a string resource and linked to a CustomSmartTabLayout. initContent sets
 * the screen title first and then builds the pager.
 */
package com.talviren.bluervoice.mine.collection;

import android.support.v4.view.ViewPager;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.view.smarttab.CusFragmentPagerItemAdapter;
import com.talviren.bluervoice.view.smarttab.CustomSmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_collect)
public class CollectActivity extends BaseActivity {

    @ViewInject(R.id.tab_viewpager)
    ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    CustomSmartTabLayout tabLayout;

    private FragmentPagerItems.Creator pagerItemsCreator;
    private CusFragmentPagerItemAdapter pagerAdapter;

    private void initViewPager() {
        pagerItemsCreator = FragmentPagerItems.with(this);
        pagerItemsCreator.add(getResources().getString(R.string.mine_album_title), AlbumFragment.class);
        pagerItemsCreator.add(getResources().getString(R.string.mine_video_title), VideoFragment.class);
        pagerItemsCreator.add(getResources().getString(R.string.mine_audio_title), AudioFragment.class);
        pagerItemsCreator.add(getResources().getString(R.string.mine_coup_title), CoupFragment.class);
        pagerAdapter = new CusFragmentPagerItemAdapter(getSupportFragmentManager(), pagerItemsCreator.create());
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every fragment once created, so switching tabs does
        // not destroy and rebuild them.
        viewPager.setOffscreenPageLimit(4);
        // The tab layout builds its tabs from the pager's adapter, so it is attached only after
        // setAdapter.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_collection));
        initViewPager();
    }
}
