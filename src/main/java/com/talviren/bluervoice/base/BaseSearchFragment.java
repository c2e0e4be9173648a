/*
 * Shows paged search results for one content category, driven by a local broadcast that carries
 * the keyword. initData sets the empty-state text, stores the category code, wires refresh and
 * load-more to search, and registers the receiver. No search runs until a broadcast arrives or the
 * empty view is tapped. search pages like the paid list but sends a token only when logged in.
 * onActivityResult swaps an updated item back in at clickPosition, and onDestroyView cancels the
 * request and unregisters the receiver.
 */
package com.talviren.bluervoice.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.home.radio.RadioRecyclerAdapter;
import com.talviren.bluervoice.home.recommend.RecommendListAdapter;
import com.talviren.bluervoice.home.search.SearchAlbumAdapter;
import com.talviren.bluervoice.home.search.SearchVideoAdapter;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.AlbumDto;
import com.talviren.httplib.own.dto.MusicDto;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.dto.VideoDto;
import com.talviren.httplib.own.response.SearchResponse;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_collect)
public abstract class BaseSearchFragment extends BaseFragment {


    @ViewInject(R.id.collect_recyclerview)
    public LRecyclerView recyclerView;
    @ViewInject(R.id.empty_view)
    View emptyView;
    public LRecyclerViewAdapter adapter;
    @ViewInject(R.id.empty_tips_tv)
    TextView emptyTipsView;
    private String type;
    private String keyword;
    /**
     * This is cast in search and onActivityResult to the concrete adapter that matches type, so
     * getType and createAdapter must agree.
     */
    private ListBaseAdapter contentAdapter;
    /**
     * This is the index of the next result to request. It is reset on refresh and set to the
     * loaded item count after each page.
     */
    private int offset = 0;
    private final int pageSize = 20;

    private Callback.Cancelable request = null;

    private void search(final boolean refresh) {
        // With no keyword yet, the refresh indicator is stopped and nothing is sent.
        if (keyword == null || TextUtils.isEmpty(keyword)) {
            recyclerView.refreshComplete(pageSize);
            return;
        }
        // Any earlier search still running is dropped, so results from an old keyword or page
        // cannot arrive after a new one starts.
        cancelRequest();
        if (refresh) {
            offset = 0;
        }
        String token = null;
        // Searching does not require login. The token stays null for anonymous users.
        if (UserManager.getInstance().checkLogin(null)) {
            token = UserManager.getInstance().getToken();
        }
        request = HttpHelper.getContentRequest().searchContent(token, keyword, offset, pageSize, type, new ResultCallback<SearchResponse>(getActivity()) {
            @Override
            public void onResultFinished(boolean isSuccess) {
                super.onResultFinished(isSuccess);
                // The indicator is stopped whether the request succeeds or fails.
                recyclerView.refreshComplete(pageSize);
            }

            @Override
            public boolean onResultStart() {
                return true;
            }

            @Override
            public void onResultSuccess(SearchResponse result) {
                Log.d("ContentValues", "onResultSuccess: 获取搜索结果:result=" + result);
                // The codes used here are: "1" albums, "4" videos, "2" music, "3" radio. This
                // differs from the paid list, where "2" and "3" mean other categories.
                if ("1".equals(type)) {
                    List<AlbumDto> list = result.getAlbumList();
                    if (list != null && !list.isEmpty()) {
                        SearchAlbumAdapter adapter1 = (SearchAlbumAdapter) contentAdapter;
                        if (refresh) {
                            adapter1.setData(list);
                        } else {
                            adapter1.addData(list);
                        }
                        // For example, a first page of 20 followed by a load-more of 8 leaves
                        // offset 28, and the short second page ends paging.
                        offset = adapter1.getData().size();
                        adapter.notifyDataSetChanged();

                        // A page shorter than 20 ends paging. An empty page does too; on a
                        // refresh it also clears earlier results.
                        if (list.size() < pageSize) {
                            recyclerView.setNoMore(true);
                        }

                    } else {
                        if (refresh) {
                            contentAdapter.clearData();
                            adapter.notifyDataSetChanged();
                        }
                        recyclerView.setNoMore(true);
                    }
                } else if ("4".equals(type)) {
                    List<VideoDto> list = result.getVideoList();
                    if (list != null && !list.isEmpty()) {
                        SearchVideoAdapter adapter1 = (SearchVideoAdapter) contentAdapter;
                        if (refresh) {
                            adapter1.setData(list);
                        } else {
                            adapter1.addData(list);
                        }
                        offset = adapter1.getData().size();
                        adapter.notifyDataSetChanged();

                        if (list.size() < pageSize) {
                            recyclerView.setNoMore(true);
                        }

                    } else {
                        if (refresh) {
                            contentAdapter.clearData();
                            adapter.notifyDataSetChanged();
                        }
                        recyclerView.setNoMore(true);
                    }
                } else if ("2".equals(type)) {
                    List<MusicDto> list = result.getMusicList();
                    if (list != null && !list.isEmpty()) {
                        RecommendListAdapter adapter1 = (RecommendListAdapter) contentAdapter;
                        if (refresh) {
                            adapter1.setData(list);
                        } else {
                            adapter1.addData(list);
                        }
                        offset = adapter1.getData().size();
                        adapter.notifyDataSetChanged();

                        if (list.size() < pageSize) {
                            recyclerView.setNoMore(true);
                        }

                    } else {
                        if (refresh) {
                            contentAdapter.clearData();
                            adapter.notifyDataSetChanged();
                        }
                        recyclerView.setNoMore(true);
                    }
                } else if ("3".equals(type)) {
                    List<RadioDto> list = result.getRadioList();
                    if (list != null && !list.isEmpty()) {
                        RadioRecyclerAdapter adapter1 = (RadioRecyclerAdapter) contentAdapter;
                        if (refresh) {
                            adapter1.setData(list);
                        } else {
                            adapter1.addData(list);
                        }
                        offset = adapter1.getData().size();
                        adapter.notifyDataSetChanged();

                        if (list.size() < pageSize) {
                            recyclerView.setNoMore(true);
                        }

                    } else {
                        if (refresh) {
                            contentAdapter.clearData();
                            adapter.notifyDataSetChanged();
                        }
                        recyclerView.setNoMore(true);
                    }
                }
            }
        });
    }

    /**
     * 获取类型
     *
     * @return
     */
    public abstract String getType();

    /**
     * 创建适配器
     *
     * @return
     */
    public abstract ListBaseAdapter createAdapter();

    private void initView() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(getActivity()));
        contentAdapter = createAdapter();
        // No refresh() call follows the listeners here, unlike the paid list, because there is no
        // keyword to search for until a broadcast arrives.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                search(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                search(false);
            }
        });


    }

    private void cancelRequest() {
        if (request != null && !request.isCancelled()) {
            request.cancel();
            request = null;
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This action string is also the key of the keyword extra read in onReceive.
        intentFilter.addAction("com.talviren.bluervoice.ACTION_SEARCH_CONTENT");
        // The receiver is registered on each initData and unregistered in onDestroyView, so each
        // created view has one registration.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    /**
     * This is the index of the item whose updated data is expected back in onActivityResult.
     * ListBaseAdapter.setItem ignores a negative index such as the initial -1.
     */
    public int clickPosition = -1;

    @Event(value = {R.id.empty_view}, type = View.OnClickListener.class)
    private void onEmptyEvent(View view) {
        search(true);
    }

    @Override
    public void initData() {
        // The empty-state text is set here because this layout is shared with the collection list.
        emptyTipsView.setText("暂无结果");

        type = getType();
        initView();
        registerReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result code is honoured only together with its matching type. The returned object
        // under the matching extra key replaces the item at clickPosition.
        if (resultCode == 113 && "1".equals(type)) {
            SearchAlbumAdapter adapter1 = (SearchAlbumAdapter) contentAdapter;
            AlbumDto album = (AlbumDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO");
            adapter1.setItem(clickPosition, album);
        } else if (resultCode == 112 && "4".equals(type)) {
            SearchVideoAdapter adapter1 = (SearchVideoAdapter) contentAdapter;
            VideoDto video = (VideoDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO");
            adapter1.setItem(clickPosition, video);
        } else if (resultCode == 114 && "3".equals(type)) {
            RadioRecyclerAdapter adapter1 = (RadioRecyclerAdapter) contentAdapter;
            RadioDto program = (RadioDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_PROGRAM_DTO");
            adapter1.setItem(clickPosition, program);
        }
    }

    @Override
    public void onDestroyView() {
        cancelRequest();
        unregisterReceiver();
        super.onDestroyView();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talviren.bluervoice.ACTION_SEARCH_CONTENT".equals(intent.getAction())) {
                // Old results are cleared first.
                contentAdapter.clearData();
                // The keyword extra is stored under the same string as the action.
                keyword = intent.getStringExtra("com.talviren.bluervoice.ACTION_SEARCH_CONTENT");
                search(true);
            }
        }
    };
}
