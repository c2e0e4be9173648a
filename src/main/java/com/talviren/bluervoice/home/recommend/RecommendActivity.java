/*
 * Shows the signed-in user's recommended tracks as a pull-to-refresh, paged list, and lets them
 * play the whole list or buy and play one track. loadRecommendList fetches pages of pageSize rows
 * and either replaces or appends the adapter's data. pageOffset is set from the adapter's row
 * count, so the next page starts where the last one ended. Tapping a row stores it in
 * selectedMusic and starts the buy flow. The buy callbacks then play that track or mark its album
 * as bought. Any in-flight request is held in request and cancelled before a new load and in
 * onDestroy.
 */
package com.talviren.bluervoice.home.recommend;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.manager.MusicManager;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.BuyHelper;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.MusicDto;
import com.talviren.httplib.own.response.RecommendListResponse;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_recommend)
public class RecommendActivity extends BaseActivity implements BuyHelper.OnBuyCallBack, OnItemClickListener {

    @ViewInject(R.id.recommend_rcv)
    LRecyclerView recyclerView;

    @ViewInject(R.id.empty_view)
    View emptyView;
    @ViewInject(R.id.empty_tips_tv)
    TextView emptyTipsView;

    @ViewInject(R.id.recommend_size_tv)
    TextView sizeView;

    private RecommendListAdapter adapter;
    private LRecyclerViewAdapter wrapperAdapter;

    /**
     * Offset sent with the next fetch; zero means the first page.
     */
    private int pageOffset = 0;
    private final int pageSize = 20;

    /**
     * Handle of the last list fetch, kept so a newer load or onDestroy can cancel it.
     */
    private Callback.Cancelable request = null;
    /**
     * Row picked by the last item click; the buy callbacks below read it.
     */
    private MusicDto selectedMusic = null;

    @Event({R.id.empty_view, R.id.recommend_play_all_tv})
    private void onEvent(View view) {
        switch (view.getId()) {
            case R.id.empty_view:
                // Tapping the empty view retries from the first page.
                loadRecommendList(true);
                break;
            case R.id.recommend_play_all_tv:
                playMusics(adapter.getData());
                break;
        }
    }

    /**
     * 播放所给音频列表
     */
    private void playMusics(final List<MusicDto> musics) {
        // Nothing is sent unless checkLogin passes and there is at least one track.
        if (UserManager.getInstance().checkLogin(RecommendActivity.this) && musics != null && !musics.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // Builds a comma-separated id list; for example, ids 7, 9 and 12 give "7,9,12", and a
            // single id gives just that id.
            if (musics.size() == 1) {
                builder.append(musics.get(0).getMusicId());
            } else {
                for (int i = 0; i < musics.size(); i++) {
                    MusicDto dto = musics.get(i);
                    if (i == musics.size() - 1) {
                        builder.append(dto.getMusicId());
                    } else {
                        builder.append(dto.getMusicId()).append(",");
                    }
                }
            }
            HttpHelper.getContentRequest().addToPlaylist(UserManager.getInstance().getToken(),
                    builder.toString(),
                    new ResultCallback<BaseResponse>(RecommendActivity.this) {

                        @Override
                        public void onResultSuccess(BaseResponse baseResponse) {
                            super.onResultSuccess(baseResponse);

                            // The local playlist is replaced and the player opened only after the
                            // server accepts the ids, so a failed request leaves the current
                            // playlist as it was.
                            MusicManager.getInstance().setPlaylist(musics);
                            launchActivity(PlayActivity.class);
                        }
                    });
        }
    }

    /**
     * 加载推荐列表
     */
    private void loadRecommendList(final boolean isRefresh) {
        // Cancelling first keeps a stale page from landing after this one.
        cancelRequest();
        if (UserManager.getInstance().checkLogin(RecommendActivity.this)) {
            if (isRefresh) {
                // A refresh restarts from row zero; load-more keeps the offset from the previous
                // page.
                pageOffset = 0;
            }
            request = HttpHelper.getContentRequest().fetchRecommendList(UserManager.getInstance().getToken(), pageOffset, pageSize,
                    new ResultCallback<RecommendListResponse>(RecommendActivity.this) {

                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(RecommendListResponse listResponse) {
                            List<MusicDto> musicList = listResponse.getMusicList();
                            if (musicList != null && !musicList.isEmpty()) {
                                if (isRefresh) {
                                    adapter.setData(musicList);
                                } else {
                                    adapter.addData(musicList);
                                }

                                // For example, 20 rows plus 15 new ones give pageOffset 35, and the
                                // header shows 35.
                                pageOffset = adapter.getData().size();
                                sizeView.setText(getResources().getString(R.string.listen_total_music, pageOffset));
                                wrapperAdapter.notifyDataSetChanged();
                                // A short page ends paging; for example, 12 rows against a
                                // pageSize of 20 means there is nothing more to load.
                                if (musicList.size() < pageSize) {
                                    recyclerView.setNoMore(true);
                                }
                            } else {
                                // A null or empty page also stops load-more. On a refresh the old
                                // rows are cleared.
                                if (isRefresh) {
                                    adapter.setData(new ArrayList<MusicDto>());
                                    wrapperAdapter.notifyDataSetChanged();
                                }
                                recyclerView.setNoMore(true);
                            }
                        }

                        @Override
                        public void onResultFinished(boolean isSuccess) {
                            super.onResultFinished(isSuccess);
                            // Runs after success or failure, so the refresh header and load-more
                            // footer always stop spinning.
                            recyclerView.refreshComplete(pageSize);
                        }
                    });
        } else {
            // When checkLogin fails no request is made, but the list's refresh state is still
            // ended here.
            recyclerView.refreshComplete(pageSize);
        }
    }

    private void initRecyclerView() {

        recyclerView.setEmptyView(emptyView);

        recyclerView.setRefreshHeader(new MyRefresh(this));

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        //设置分隔线
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.dp_066).setColorResource(R.color.line_color).build();
        recyclerView.addItemDecoration(divider);

        adapter = new RecommendListAdapter(this);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);

        View headView = LayoutInflater.from(this).inflate(R.layout.item_recommend_list_head_view, null);
        // Binds this activity's annotated views and click events against the header layout as
        // well, since it is inflated apart from the content view.
        x.view().inject(this, headView);
        headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The header goes on the wrapping adapter, so it sits above the rows and is not part of
        // adapter's data.
        wrapperAdapter.addHeaderView(headView);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecommendList(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecommendList(false);
            }
        });
        // Called after both listeners are set, so it starts the first load through the refresh
        // listener.
        recyclerView.refresh();

        wrapperAdapter.setOnItemClickListener(this);
    }

    private void cancelRequest() {
        // Clears the field only when it actually cancels; a request that is already cancelled is
        // left as it is.
        if (request != null && !request.isCancelled()) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.home_blue_recommend));
        emptyTipsView.setText(getResources().getString(R.string.home_not_blue_recommend));

        initRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 109 leads to purchase(); other codes get just the base handling.
        if (109 == resultCode) {
            purchase();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the base teardown so the callback does not touch views of a destroyed
        // screen.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // A null item ends the click with no buy flow started.
        selectedMusic = adapter.getItem(position);
        if (selectedMusic != null) {
            // Passes this activity as the buy callback, so onAlreadyPurchased and onBuySuccess
            // below act on selectedMusic.
            startBuy("1", selectedMusic.getAlbumId(), this);
            refreshPrice(selectedMusic.getIsFree(),
                    selectedMusic.getStatus(),
                    selectedMusic.getAlbumTitle(),
                    selectedMusic.getAlbumPrice());
        }
    }

    @Override
    public void onDismissed(boolean isManual) {
    }

    @Override
    public void onAlreadyPurchased() {
        List<MusicDto> list = new ArrayList<>();
        list.add(selectedMusic);
        // An already-owned track is played on its own, as a one-item playlist.
        playMusics(list);
    }

    @Override
    public void onBuySuccess() {
        // 刷新数据
        List<MusicDto> datas = adapter.getData();
        if (datas != null && datas.size() > 0) {
            List<MusicDto> newList = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                MusicDto music = datas.get(i);
                // Every row of the bought album is marked, not just the tapped one; for example,
                // buying album 5 sets status "0" on each row whose album id is 5.
                // RecommendListAdapter reads that status as purchased.
                if (music.getAlbumId() == selectedMusic.getAlbumId()) {
                    music.setStatus("0");
                }
                newList.add(music);
            }
            adapter.setData(newList);
        }
    }
}
