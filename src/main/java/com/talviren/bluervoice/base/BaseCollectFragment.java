/*
 * Shows a paged list of the logged-in user's collected items. The subclass picks the type with
 * getCollectType: "1" holds AlbumDto, "2" VideoDto, "3" BookDto and "4" ArticleDto items. It also
 * supplies the matching adapter through createAdapter. initData wires pull-to-refresh and
 * load-more to loadCollectList and starts a refresh; each response is written into the typed
 * adapter, and the next page offset becomes the number of items held. When a detail screen
 * returns, onActivityResult removes or replaces the row at selectedPosition. Each load, and
 * onDestroyView, first cancels the pending request.
 */
package com.talviren.bluervoice.base;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.collection.CollectAlbumAdapter;
import com.talviren.bluervoice.mine.collection.CollectAudioAdapter;
import com.talviren.bluervoice.mine.collection.CollectCoupAdapter;
import com.talviren.bluervoice.mine.collection.CollectVideoAdapter;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.AlbumDto;
import com.talviren.httplib.own.dto.ArticleDto;
import com.talviren.httplib.own.dto.BookDto;
import com.talviren.httplib.own.dto.VideoDto;
import com.talviren.httplib.own.response.CollectListResponse;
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

@ContentView(R.layout.fragment_collect)
public abstract class BaseCollectFragment extends BaseFragment {
    /**
     * Copied from getCollectType in initData and compared as a string in every branch; a value
     * outside "1" to "4" makes responses and results do nothing.
     */
    private String collectType;
    /**
     * Number of items already in the adapter, sent as the offset of the next load-more request;
     * reset to 0 on refresh.
     */
    private int pageOffset = 0;
    private final int pageSize = 20;
    /**
     * Latest request handle, kept so a newer load or onDestroyView can cancel it.
     */
    private Callback.Cancelable pendingRequest = null;

    @ViewInject(R.id.collect_recyclerview)
    public LRecyclerView recyclerView;
    private RecyclerView.Adapter collectAdapter;
    /**
     * Used here only for notifyDataSetChanged and never assigned in this class, so a subclass has
     * to set it before the first response arrives.
     */
    public LRecyclerViewAdapter adapter;

    /**
     * Stays -1 until a subclass records which row opened a detail screen; onActivityResult edits
     * that row.
     */
    protected int selectedPosition = -1;

    @ViewInject(R.id.empty_view)
    View emptyView;
    @ViewInject(R.id.empty_tips_tv)
    TextView emptyTipsView;

    /**
     * Any running request is cancelled first, so a refresh started during a load-more replaces it.
     * Without a login no request is sent, but refreshComplete still ends the refresh or load-more
     * state.
     */
    private void loadCollectList(boolean isRefresh) {
        cancelPendingRequest();
        if (UserManager.getInstance().checkLogin(getActivity())) {
            if (isRefresh) {
                pageOffset = 0;
            }
            // Example: a refresh returns 20 albums, so pageOffset becomes 20 and more may follow;
            // the next load-more asks from offset 20, gets 7, and pageOffset becomes 27; since 7
            // is below 20, setNoMore stops further loading.
            pendingRequest = HttpHelper.getUserRequest().getCollectList(UserManager.getInstance().getToken(), collectType, pageOffset, pageSize, new ResultCallback<CollectListResponse>(getActivity()) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(CollectListResponse collectListResponse) {
                    // Each branch casts collectAdapter to the adapter class for its type, so
                    // createAdapter must return that class or the cast fails on the first
                    // non-empty response.
                    if ("1".equals(collectType)) {
                        List<AlbumDto> albumDtoList = collectListResponse.getAlbumList();
                        if (albumDtoList != null && !albumDtoList.isEmpty()) {
                            CollectAlbumAdapter albumAdapter = (CollectAlbumAdapter) collectAdapter;
                            if (isRefresh) {
                                albumAdapter.setData(albumDtoList);
                            } else {
                                albumAdapter.addData(albumDtoList);
                            }
                            pageOffset = albumAdapter.getData().size();
                            adapter.notifyDataSetChanged();
                            if (albumDtoList.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            // An empty or missing page ends paging; on a refresh it also clears
                            // rows left from before, while an empty load-more keeps the existing
                            // rows.
                            if (isRefresh) {
                                ((CollectAlbumAdapter) collectAdapter).setData(new ArrayList<AlbumDto>());
                                adapter.notifyDataSetChanged();
                            }
                            recyclerView.setNoMore(true);
                        }
                    } else if ("2".equals(collectType)) {
                        List<VideoDto> videoDtoList = collectListResponse.getVideoList();
                        if (videoDtoList != null && !videoDtoList.isEmpty()) {
                            CollectVideoAdapter videoAdapter = (CollectVideoAdapter) collectAdapter;
                            if (isRefresh) {
                                videoAdapter.setData(videoDtoList);
                            } else {
                                videoAdapter.addData(videoDtoList);
                            }
                            pageOffset = videoAdapter.getData().size();
                            adapter.notifyDataSetChanged();
                            if (videoDtoList.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            if (isRefresh) {
                                ((CollectVideoAdapter) collectAdapter).setData(new ArrayList<VideoDto>());
                                adapter.notifyDataSetChanged();
                            }
                            recyclerView.setNoMore(true);
                        }
                    } else if ("3".equals(collectType)) {
                        List<BookDto> bookDtoList = collectListResponse.getBookList();
                        if (bookDtoList != null && !bookDtoList.isEmpty()) {
                            CollectAudioAdapter audioAdapter = (CollectAudioAdapter) collectAdapter;
                            if (isRefresh) {
                                audioAdapter.setData(bookDtoList);
                            } else {
                                audioAdapter.addData(bookDtoList);
                            }
                            pageOffset = audioAdapter.getData().size();
                            adapter.notifyDataSetChanged();
                            if (bookDtoList.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            if (isRefresh) {
                                ((CollectAudioAdapter) collectAdapter).setData(new ArrayList<BookDto>());
                                adapter.notifyDataSetChanged();
                            }
                            recyclerView.setNoMore(true);
                        }
                    } else if ("4".equals(collectType)) {
                        List<ArticleDto> articleDtoList = collectListResponse.getArticleList();
                        if (articleDtoList != null && !articleDtoList.isEmpty()) {
                            CollectCoupAdapter coupAdapter = (CollectCoupAdapter) collectAdapter;
                            if (isRefresh) {
                                coupAdapter.setData(articleDtoList);
                            } else {
                                coupAdapter.addData(articleDtoList);
                            }
                            pageOffset = coupAdapter.getData().size();
                            adapter.notifyDataSetChanged();
                            if (articleDtoList.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                        } else {
                            if (isRefresh) {
                                ((CollectCoupAdapter) collectAdapter).setData(new ArrayList<ArticleDto>());
                                adapter.notifyDataSetChanged();
                            }
                            recyclerView.setNoMore(true);
                        }
                    }
                }

                // Runs after success and failure alike, so the refresh or load-more state always
                // ends.
                @Override
                public void onResultFinished(boolean isSuccess) {
                    super.onResultFinished(isSuccess);
                    recyclerView.refreshComplete(pageSize);
                }
            });
        } else {
            recyclerView.refreshComplete(pageSize);
        }
    }

    /**
     * The adapter is created before the listeners and the first refresh, since responses write
     * into it.
     */
    private void setupRecyclerView() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(getActivity()));
        collectAdapter = createAdapter();
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCollectList(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCollectList(false);
            }
        });
        // Starts the first load through the refresh listener above.
        recyclerView.refresh();
    }

    /**
     * Cancels and clears the handle only when it exists and is not already cancelled; otherwise
     * the field is left as it is.
     */
    private void cancelPendingRequest() {
        if (pendingRequest != null && !pendingRequest.isCancelled()) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    /**
     * Tapping the empty view reloads from the first page.
     */
    @Event(R.id.empty_view)
    private void onEmptyEvent(View view) {
        loadCollectList(true);
    }

    public abstract String getCollectType();

    public abstract RecyclerView.Adapter createAdapter();

    @Override
    public void initData() {
        // collectType must be set before setupRecyclerView, whose immediate refresh sends it in
        // the request.
        emptyTipsView.setText("暂无收藏");
        collectType = getCollectType();
        setupRecyclerView();
    }

    /**
     * Acts only when data is returned, and only when the result code pairs with the list's type
     * (113 with "1", 112 with "2", 115 with "3", 100 with "4"). When EXTRA_IS_SUBSCRIBE is "1",
     * the row at selectedPosition is removed; otherwise it is replaced by the item returned under
     * the type's extra key. Type "4" only ever removes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String result = data.getStringExtra("com.talviren.bluervoice.EXTRA_IS_SUBSCRIBE");
            boolean isSubscribe = "1".equals(result);
            if (resultCode == 113 && "1".equals(collectType)) {
                CollectAlbumAdapter adapter = (CollectAlbumAdapter) collectAdapter;
                if (isSubscribe) {
                    adapter.removeItem(selectedPosition);
                } else {
                    AlbumDto albumDto = (AlbumDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO");
                    adapter.setItem(selectedPosition, albumDto);
                }
            } else if (resultCode == 112 && "2".equals(collectType)) {
                CollectVideoAdapter adapter = (CollectVideoAdapter) collectAdapter;
                if (isSubscribe) {
                    adapter.removeItem(selectedPosition);
                } else {
                    VideoDto videoDto = (VideoDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO");
                    adapter.setItem(selectedPosition, videoDto);
                }
            } else if (resultCode == 115 && "3".equals(collectType)) {
                CollectAudioAdapter adapter = (CollectAudioAdapter) collectAdapter;
                if (isSubscribe) {
                    adapter.removeItem(selectedPosition);
                } else {
                    BookDto bookDto = (BookDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_AUDIO_DETAIL_DTO");
                    adapter.setItem(selectedPosition, bookDto);
                }
            } else if (resultCode == 100 && "4".equals(collectType)) {
                CollectCoupAdapter adapter = (CollectCoupAdapter) collectAdapter;
                if (isSubscribe) {
                    adapter.removeItem(selectedPosition);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view is torn down, so a late response does not reach recyclerView
        // after the view is gone.
        cancelPendingRequest();
        super.onDestroyView();
    }
}
