/*
 * Shows a paged, pull-to-refresh list of one paid content category for the logged-in user. A
 * subclass supplies the category code and the content adapter. initData stores the code and wires
 * refresh and load-more to loadData, then starts a refresh. loadData cancels any pending request
 * and fetches one page at the current offset. On success it picks the list that matches the code,
 * then either replaces or appends the items. The offset is set to the item count, and paging ends
 * when a page comes back short or empty.
 */
package com.talviren.bluervoice.base;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.home.radio.RadioRecyclerAdapter;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.collection.CollectAlbumAdapter;
import com.talviren.bluervoice.mine.collection.CollectAudioAdapter;
import com.talviren.bluervoice.mine.collection.CollectVideoAdapter;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.AlbumDto;
import com.talviren.httplib.own.dto.BookDto;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.dto.VideoDto;
import com.talviren.httplib.own.response.PayWifeListResponse;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.raizlabs.android.dbflow.config.FlowLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_collect)
public abstract class BasePayWifeFragment extends BaseFragment {


    @ViewInject(R.id.collect_recyclerview)
    public LRecyclerView recyclerView;
    @ViewInject(R.id.empty_view)
    View emptyView;
    /**
     * This is the wrapping adapter of the list view. This class only calls notifyDataSetChanged on
     * it after a page changes the content adapter.
     */
    public LRecyclerViewAdapter adapter;
    private String type;
    /**
     * This is the adapter made by createAdapter. loadData casts it to the concrete adapter class
     * that matches type, so the two subclass hooks must agree.
     */
    private RecyclerView.Adapter contentAdapter;
    /**
     * This is the index of the next item to request. It is reset to 0 on refresh and otherwise
     * tracks how many items are loaded.
     */
    private int offset = 0;
    /**
     * Twenty serves three purposes: it is the requested page size, the count passed to
     * refreshComplete, and the threshold below which a page ends paging.
     */
    private final int pageSize = 20;

    private Callback.Cancelable request = null;

    private void loadData(final boolean refresh) {
        // Only one request is kept in flight, so a refresh started during a load-more drops the
        // earlier one.
        cancelRequest();
        // Without a logged-in user nothing is fetched, and the else branch just stops the refresh
        // indicator.
        if (UserManager.getInstance().checkLogin(getActivity())) {
            if (refresh) {
                offset = 0;
            }
            request = HttpHelper.getContentRequest().fetchBoutiqueList(UserManager.getInstance().getToken(), type, offset, pageSize, new ResultCallback<PayWifeListResponse>(getActivity()) {
                @Override
                public void onResultFinished(boolean isSuccess) {
                    super.onResultFinished(isSuccess);
                    // This runs after both success and failure, so the header or footer indicator
                    // always stops once a request ends.
                    recyclerView.refreshComplete(pageSize);
                }

                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(PayWifeListResponse result) {
                    Log.d(FlowLog.TAG, "onResultSuccess: 付费精品=" + result);
                    // The codes used here are: "1" albums, "4" videos, "3" books, "2" radio. A
                    // type matching none of them leaves the list unchanged on success.
                    if ("1".equals(type)) {
                        List<AlbumDto> list = result.getAlbumList();
                        if (list != null && !list.isEmpty()) {
                            CollectAlbumAdapter adapter1 = (CollectAlbumAdapter) contentAdapter;
                            if (refresh) {
                                adapter1.setData(list);
                            } else {
                                adapter1.addData(list);
                            }
                            // Here is an example. After a refresh returning 20 albums and a
                            // load-more returning 20 more, the offset is 40, so the next request
                            // asks for items 40 onward.
                            offset = adapter1.getData().size();
                            adapter.notifyDataSetChanged();

                            // A page of, say, 13 items is shorter than 20, so it is taken as the
                            // last one and load-more stops.
                            if (list.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }

                        } else {
                            // A missing or empty list also ends paging. On refresh the old items
                            // are cleared.
                            if (refresh) {
                                ((CollectAlbumAdapter) contentAdapter).setData(new ArrayList<AlbumDto>());
                                adapter.notifyDataSetChanged();
                            }
                            recyclerView.setNoMore(true);
                        }
                    } else if ("4".equals(type)) {
                        List<VideoDto> list = result.getVideoList();
                        if (list != null && !list.isEmpty()) {
                            CollectVideoAdapter adapter1 = (CollectVideoAdapter) contentAdapter;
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
                                ((CollectVideoAdapter) contentAdapter).setData(new ArrayList<VideoDto>());
                                adapter.notifyDataSetChanged();
                            }
                            recyclerView.setNoMore(true);
                        }
                    } else if ("3".equals(type)) {
                        List<BookDto> list = result.getBookList();
                        if (list != null && !list.isEmpty()) {
                            CollectAudioAdapter adapter1 = (CollectAudioAdapter) contentAdapter;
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
                                ((CollectAudioAdapter) contentAdapter).setData(new ArrayList<BookDto>());
                                adapter.notifyDataSetChanged();
                            }
                            recyclerView.setNoMore(true);
                        }
                    } else if ("2".equals(type)) {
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
                                ((RadioRecyclerAdapter) contentAdapter).setData(new ArrayList<RadioDto>());
                                adapter.notifyDataSetChanged();
                            }
                            recyclerView.setNoMore(true);
                        }
                    }
                }
            });
        } else {
            recyclerView.refreshComplete(pageSize);
        }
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
    public abstract RecyclerView.Adapter createAdapter();

    /**
     * The content adapter must exist before refresh() starts a load, since the success path casts
     * and fills it.
     */
    private void initView() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(getActivity()));
        contentAdapter = createAdapter();
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });

        // This triggers the first load through the refresh listener, so a list appears without
        // user action.
        recyclerView.refresh();


    }

    private void cancelRequest() {
        // A request that has already been cancelled is left as the stored reference; only a live
        // one is cancelled and cleared.
        if (request != null && !request.isCancelled()) {
            request.cancel();
            request = null;
        }
    }

    /**
     * Tapping the empty view retries from the first page.
     */
    @Event(value = {R.id.empty_view}, type = View.OnClickListener.class)
    private void onEmptyEvent(View view) {
        loadData(true);
    }

    @Override
    public void initData() {
        // The type is read before initView because initView starts the first request, which sends
        // type and switches on it.
        type = getType();
        initView();
    }

    @Override
    public void onDestroyView() {
        // The pending request is cancelled before the view goes away, since its callback updates
        // recyclerView.
        cancelRequest();
        super.onDestroyView();
    }
}
