/*
 * Holds a tab bar over a view pager with four result tabs (album, music, radio, video), built from
 * classes through FragmentPagerItems in the child fragment manager. The host supplies an
 * OnRefreshListener that broadcasts the current keyword. This fragment fires it when the listener
 * is set while it is resumed and visible, when it is shown again after being hidden, and one post
 * after each resume. Tabs are built from initData.
 */
package com.talviren.bluervoice.home.search;

import android.support.v4.view.ViewPager;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.view.smarttab.CusFragmentPagerItemAdapter;
import com.talviren.bluervoice.view.smarttab.CustomSmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_search_result)
public class SearchResultFragment extends BaseFragment {
    @ViewInject(R.id.tab_viewpager)
    ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    CustomSmartTabLayout tabLayout;
    private CusFragmentPagerItemAdapter pagerAdapter;
    private FragmentPagerItems.Creator pagerItemsCreator;
    private OnRefreshListener refreshListener;

    private void setupTabs() {
        pagerItemsCreator = FragmentPagerItems.with(getActivity());
        pagerItemsCreator.add(getResources().getString(R.string.mine_album_title), SearchAlbumFragment.class);
        pagerItemsCreator.add(getResources().getString(R.string.mine_music_title), SearchMusicFragment.class);
        pagerItemsCreator.add(getResources().getString(R.string.mine_radio_title), SearchRadioFragment.class);
        pagerItemsCreator.add(getResources().getString(R.string.mine_video_title), SearchVideoFragment.class);
        pagerAdapter = new CusFragmentPagerItemAdapter(
                getChildFragmentManager(), pagerItemsCreator.create());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // A limit of 4 is more than the three pages that can be off screen, so all four tab
        // fragments are created and kept.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    public void initData() {
        setupTabs();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        // A new keyword while the results show refreshes them now; a hidden or new page refreshes as it shows.
        if (isResumed() && !isHidden()) {
            listener.onRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before the first search no listener exists and showing does nothing.
        if (!hidden && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshListener != null) {
            // The pager creates the tab fragments on its first layout, after onResume, and their
            // receivers must be registered before the keyword is broadcast.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    refreshListener.onRefresh();
                }
            });
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
