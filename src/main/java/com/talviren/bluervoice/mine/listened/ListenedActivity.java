/*
 * Shows the user's listening history as a paged, pull-to-refresh list and plays a tapped entry.
 * initListView wires the list to loadMusic, which fetches one page from getListenList using
 * pageOffset and pageSize. A refresh replaces the data, and any other load appends to it. Tapping
 * an item passes it to playMusicList, which adds it to the server playlist and then opens
 * PlayActivity. Only one page request is held in loadCall at a time; cancelLoad drops it before
 * each new load and when the activity is destroyed.
 */
package com.talviren.bluervoice.mine.listened;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.manager.MusicManager;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.view.decoration.DividerItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.MusicDto;
import com.talviren.httplib.own.response.MusicListResponse;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 已侦听曲目界面
 */
@ContentView(R.layout.activity_listened)
public class ListenedActivity extends BaseActivity {

    // 每页数目:20个
    private final int pageSize = 20;
    /**
     * An item offset rather than a page number: it is reset to 0 on refresh and set to the
     * adapter's item count after each non-empty page.
     */
    private int pageOffset = 0;

    @ViewInject(R.id.mine_listen_rcv)
    LRecyclerView listView;
    @ViewInject(R.id.empty_view)
    View emptyView;

    private ListenedRecyclerAdapter adapter;
    private LRecyclerViewAdapter wrapperAdapter;

    private org.xutils.common.Callback.Cancelable loadCall = null;

    private void playMusicList(final List<MusicDto> musics) {

        if (!UserManager.getInstance().checkLogin(this)) return;

        if (musics == null || musics.isEmpty()) return;

        // IDs are joined with commas and no trailing comma, e.g. IDs 5, 9 and 12 give "5,9,12"; a
        // single item gives just its ID.
        final StringBuilder musicIds = new StringBuilder();
        if (musics.size() == 1) {
            musicIds.append(musics.get(0).getMusicId());
        } else {
            for (int i = 0; i < musics.size(); i++) {
                MusicDto item = musics.get(i);
                if (i == musics.size() - 1) {
                    musicIds.append(item.getMusicId());
                } else {
                    musicIds.append(item.getMusicId()).append(",");
                }
            }
        }

        HttpHelper.getContentRequest().addToPlaylist(UserManager.getInstance().getToken(),
                musicIds.toString(), new ResultCallback<BaseResponse>(this) {
                    @Override
                    public void onResultSuccess(BaseResponse response) {
                        super.onResultSuccess(response);
                        // The local playlist is replaced only after the server accepts the IDs,
                        // and then the player screen opens.
                        MusicManager.getInstance().setPlaylist(musics);
                        ListenedActivity.this.startActivity(new Intent(ListenedActivity.this, PlayActivity.class));
                    }
                });
    }

    private void loadMusic(final boolean refresh) {

        // Cancelling first keeps an older page from arriving after, and mixing with, the one
        // requested now.
        cancelLoad();

        if (!UserManager.getInstance().checkLogin(this)) {
            // Ends the refresh indicator even though no request is sent.
            listView.refreshComplete(pageSize);
            return;
        }

        if (refresh) pageOffset = 0;

        loadCall = HttpHelper.getUserRequest().getListenList(UserManager.getInstance().getToken(),
                pageOffset, pageSize, new ResultCallback<MusicListResponse>(this) {

                    @Override
                    public boolean onResultStart() {
                        return true;
                    }

                    @Override
                    public void onResultSuccess(MusicListResponse response) {
                        List<MusicDto> dtos = response.getMusicList();
                        // An empty page on refresh clears the list; in either case, no more pages
                        // are offered.
                        if (dtos == null || dtos.isEmpty()) {
                            if (refresh) {
                                adapter.setData(new ArrayList<MusicDto>());
                                wrapperAdapter.notifyDataSetChanged();
                            }
                            listView.setNoMore(true);
                        } else {
                            if (refresh) {
                                adapter.setData(dtos);
                            } else {
                                adapter.addData(dtos);
                            }
                            // Example: a refresh returning 20 items sets pageOffset to 20. A
                            // following load returning 7 sets it to 27 and, since 7 is under 20,
                            // marks the end.
                            pageOffset = adapter.getData().size();
                            wrapperAdapter.notifyDataSetChanged();
                            if (dtos.size() < pageSize) listView.setNoMore(true);
                        }
                    }

                    @Override
                    public void onResultFinished(boolean success) {
                        super.onResultFinished(success);
                        // Runs for success and failure alike, so the refresh or load-more
                        // indicator stops either way.
                        listView.refreshComplete(pageSize);
                    }
                });
    }

    private void initListView() {

        listView.setEmptyView(emptyView);
        // 下拉刷新头部
        listView.setRefreshHeader(new MyRefresh(this));
        // 初始化recyclerView
        listView.setLayoutManager(new LinearLayoutManager(this));
        // 添加分割线
        listView.addItemDecoration(new DividerItemDecoration(
                this, 1));
        // 初始化适配器
        adapter = new ListenedRecyclerAdapter(this);
        // The list shows adapter through this wrapper, so data changes are announced on
        // wrapperAdapter and the click listener is registered on it.
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        listView.setAdapter(wrapperAdapter);
        // 刷新事件与加载事件
        listView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadMusic(true);
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMusic(false);
            }
        });
        // Starts the initial pull-to-refresh; both listeners are already registered, so the first
        // fetch goes through loadMusic(true).
        listView.refresh();
        // 点击监听事件
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                MusicDto dto = adapter.getItem(position);
                if (dto != null) {
                    // A single-item list, so playback starts with just the tapped track.
                    List<MusicDto> counts = new ArrayList<>();
                    counts.add(dto);
                    playMusicList(counts);
                }
            }
        });
    }

    private void cancelLoad() {
        // A call that has already been cancelled stays referenced; only a live call is cancelled
        // and cleared.
        if (loadCall != null && !loadCall.isCancelled()) {
            loadCall.cancel();
            loadCall = null;
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_listened));
        initListView();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending page request when the screen goes away.
        cancelLoad();
        super.onDestroy();
    }
}
