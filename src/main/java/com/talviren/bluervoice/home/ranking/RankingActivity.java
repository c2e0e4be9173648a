/*
 * Hosts the ranking screen's tabs. initContent sets the title and builds a pager with the single
 * "全部分类" tab. It then calls loadCategories, which rebuilds the pager with one more
 * RankClassifyFragment per server category, each carrying its id in its arguments. Fragments call
 * buyMusic and playMusics. As BuyHelper's callback, this activity passes purchased album ids to
 * the fragments registered through addBuyCallBack, or plays the chosen track if it was already
 * bought. The category request is cancelled in onDestroy.
 */
package com.talviren.bluervoice.home.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.manager.MusicManager;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.BuyHelper;
import com.talviren.bluervoice.view.smarttab.CusFragmentPagerItemAdapter;
import com.talviren.bluervoice.view.smarttab.CustomSmartTabLayout;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.CategoryDto;
import com.talviren.httplib.own.dto.MusicDto;
import com.talviren.httplib.own.response.RankListResponse;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 作品排行
 *
 */
@ContentView(R.layout.activity_ranking)
public class RankingActivity extends BaseActivity implements BuyHelper.OnBuyCallBack {

    @ViewInject(R.id.tablayout)
    CustomSmartTabLayout tabLayout;
    @ViewInject(R.id.tab_viewpager)
    ViewPager viewPager;

    /**
     * Kept as a field so loadCategories can append category tabs after the initial "全部分类" tab,
     * which then stays first.
     */
    private FragmentPagerItems.Creator pagerItemsCreator;
    private CusFragmentPagerItemAdapter pagerAdapter;
    private Callback.Cancelable request = null;
    /**
     * Filled by addBuyCallBack and read in onBuySuccess.
     */
    private List<OnBuyCallBack> buyCallbacks = new ArrayList<>();
    /**
     * The last track passed to buyMusic, read later by the purchase callbacks to know which album
     * or track they concern.
     */
    private MusicDto selectedMusic;

    private void initTabs() {
        pagerItemsCreator = FragmentPagerItems.with(this);
        // Added without arguments, so this tab's fragment keeps a categoryId of 0.
        pagerItemsCreator.add("全部分类", RankClassifyFragment.class);
        pagerAdapter = new CusFragmentPagerItemAdapter(getSupportFragmentManager(), pagerItemsCreator.create());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    private void cancelRequest() {
        if (null != request && !request.isCancelled()) {
            request.cancel();
            request = null;
        }
    }

    private void loadCategories() {
        cancelRequest();
        if (UserManager.getInstance().checkLogin(this)) {
            // A null or empty category list leaves the pager with only the initial tab.
            request = HttpHelper.getContentRequest().fetchRankCategoryList(UserManager.getInstance().getToken(),
                    new ResultCallback<RankListResponse>(this) {
                        @Override
                        public void onResultSuccess(RankListResponse result) {
                            super.onResultSuccess(result);
                            Log.d(this.getClass().getCanonicalName(), "排行分类 onResultSuccess: result=" + result);
                            List<CategoryDto> categories = result.getCategoryList();
                            if (categories != null && !categories.isEmpty()) {
                                for (int i = 0; i < categories.size(); i++) {
                                    CategoryDto category = categories.get(i);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("category_id", category.getCategoryId());
                                    pagerItemsCreator.add(category.getName(), RankClassifyFragment.class, bundle);
                                }
                                // The item list has grown, so a new adapter is set and the tab
                                // strip is rebound to show the new titles.
                                pagerAdapter = new CusFragmentPagerItemAdapter(getSupportFragmentManager(), pagerItemsCreator.create());
                                viewPager.setAdapter(pagerAdapter);
                                // Keeps up to four pages on each side of the current one alive, so
                                // their loaded lists survive swiping between nearby tabs.
                                viewPager.setOffscreenPageLimit(4);
                                tabLayout.setViewPager(viewPager);
                            }
                        }
                    });
        }
    }

    /**
     * Registered fragments are told about purchased albums in onBuySuccess; the
     * same fragment is never added twice.
     */
    public void addBuyCallBack(OnBuyCallBack callBack) {
        if (!buyCallbacks.contains(callBack)) {
            buyCallbacks.add(callBack);
        }
    }

    public void buyMusic(MusicDto musicDto) {
        if (musicDto != null) {
            // Stored before startBuy so that callbacks from the purchase flow see this track.
            selectedMusic = musicDto;
            startBuy("1", musicDto.getAlbumId(), this);
            refreshPrice(musicDto.getIsFree(), musicDto.getStatus(), musicDto.getAlbumTitle(), musicDto.getAlbumPrice());
        }
    }

    public void playMusics(final List<MusicDto> musics) {
        // Track ids are joined with commas, so ids 5, 8 and 13 become "5,8,13" and one track
        // becomes "5". Only after the server accepts them is the local playlist replaced and
        // PlayActivity opened. An empty or null list, or a failed login check, does nothing.
        if (UserManager.getInstance().checkLogin(this)) {
            if (musics != null && !musics.isEmpty()) {
                StringBuilder musicIds = new StringBuilder();
                if (musics.size() == 1) {
                    musicIds.append(musics.get(0).getMusicId());
                } else {
                    for (int i = 0; i < musics.size(); i++) {
                        MusicDto m = musics.get(i);
                        if (i == musics.size() - 1) {
                            musicIds.append(m.getMusicId());
                        } else {
                            musicIds.append(m.getMusicId()).append(",");
                        }
                    }
                }
                HttpHelper.getContentRequest().addToPlaylist(UserManager.getInstance().getToken(), musicIds.toString(), new ResultCallback<BaseResponse>(this) {
                    @Override
                    public void onResultSuccess(BaseResponse result) {
                        super.onResultSuccess(result);
                        MusicManager.getInstance().setPlaylist(musics);
                        RankingActivity.this.startActivity(new Intent(RankingActivity.this, PlayActivity.class));
                    }
                });
            }
        }
    }

    @Override
    public void onDismissed(boolean isManual) {

    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.home_demand_ranking));
        initTabs();
        loadCategories();
    }

    /**
     * A track that was already bought is played on its own as a one-item playlist.
     */
    @Override
    public void onAlreadyPurchased() {
        if (selectedMusic != null) {
            List<MusicDto> musicDtoList = new ArrayList<>();
            musicDtoList.add(selectedMusic);
            Log.d(getClass().getCanonicalName(), "onAlreadyPurchase: 购买音乐 musicDto = " + selectedMusic);
            playMusics(musicDtoList);
        }
    }

    @Override
    public void onBuySuccess() {
        if (buyCallbacks != null && selectedMusic != null) {
            for (int i = 0; i < buyCallbacks.size(); i++) {
                buyCallbacks.get(i).onAlbumPurchased(selectedMusic.getAlbumId());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The request code and data are not looked at before
        // purchase() runs.
        if (109 == resultCode) {
            purchase();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a late category response from rebuilding the pager after the
        // activity is gone.
        cancelRequest();
        super.onDestroy();
    }
}
