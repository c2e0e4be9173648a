/*
 * Shows the signed-in user's subscribed radios as a paged, pull-to-refresh list and keeps it in
 * step with changes made on the detail screen. initContent sets the header and calls
 * initRecyclerView, which wires the refresh and load-more listeners to loadSubscribes and starts
 * the first refresh. loadSubscribes keeps one request in flight through requestCall and moves
 * offset to the number of rows the adapter holds. A row tap records selectedPosition and opens
 * RadioDetailActivity, and onActivityResult uses that position to remove or replace the row.
 */
package com.talviren.bluervoice.mine.subscribe;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.home.radio.RadioDetailActivity;
import com.talviren.bluervoice.home.radio.RadioRecyclerAdapter;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.LinearItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.response.RadioListResponse;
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

@ContentView(R.layout.activity_subscribe)
public class SubscribeActivity extends BaseActivity {

    @ViewInject(R.id.subscribe_recyclerview)
    LRecyclerView recyclerView;

    @ViewInject(R.id.empty_view)
    View emptyView;

    @ViewInject(R.id.empty_tips_tv)
    TextView emptyTipsTv;

    private RadioRecyclerAdapter adapter;
    private LRecyclerViewAdapter wrapperAdapter;
    /**
     * Start index for the next page: 0 after a refresh, then the adapter's row count after each
     * non-empty page.
     */
    private int offset = 0;
    private final int pageSize = 20;
    /**
     * Handle of the request in flight, so a new load or onDestroy can cancel it; null when none is
     * tracked.
     */
    private Callback.Cancelable requestCall = null;
    /**
     * Row last opened in the detail screen; -1 until a row is tapped, and read by
     * onActivityResult.
     */
    private int selectedPosition = -1;

    /**
     * Loads one page: isRefresh true replaces the list starting from offset 0, and false appends
     * the next page after the current rows.
     */
    private void loadSubscribes(final boolean isRefresh) {
        // Cancelling first keeps a late response for an earlier page from being merged out of
        // order with this one.
        cancelRequest();
        if (UserManager.getInstance().checkLogin(this)) {
            if (isRefresh) {
                offset = 0;
            }
            // When the login check fails, no request is sent, and the else branch still ends the
            // refresh indicator.
            requestCall = HttpHelper.getUserRequest().getSubscribedRadios(UserManager.getInstance().getToken(),
                    offset, pageSize, new ResultCallback<RadioListResponse>(this) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(RadioListResponse response) {
                    List<RadioDto> radioList = response.getRadioList();
                    if (radioList != null && !radioList.isEmpty()) {
                        if (isRefresh) {
                            adapter.setData(radioList);
                        } else {
                            adapter.addData(radioList);
                        }
                        // Offset follows the adapter size rather than adding pageSize; for
                        // example, 20 rows and then a 15-row page give offset 35.
                        offset = adapter.getData().size();
                        wrapperAdapter.notifyDataSetChanged();
                        // 是否还有更多
                        if (radioList.size() < pageSize) {
                            // A short page, such as 15 rows against a pageSize of 20, marks the
                            // end so load-more stops firing.
                            recyclerView.setNoMore(true);
                        }
                    } else {
                        // A null or empty page also ends paging. On a refresh the adapter drops
                        // its previous rows.
                        if (isRefresh) {
                            adapter.setData(new ArrayList<RadioDto>());
                            wrapperAdapter.notifyDataSetChanged();
                        }
                        recyclerView.setNoMore(true);
                    }
                }

                @Override
                public void onResultFinished(boolean isSuccess) {
                    super.onResultFinished(isSuccess);
                    // Runs after both success and failure, so the refresh or load-more indicator
                    // stops once a sent request finishes.
                    recyclerView.refreshComplete(pageSize);
                }
            });
        } else {
            recyclerView.refreshComplete(pageSize);
        }
    }

    private void initRecyclerView() {
        // The empty view shows while the list has no rows, and tapping it reloads through
        // onEmptyEvent.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));
        adapter = new RadioRecyclerAdapter(this);
        // The wrapper adds the refresh header and footer around the plain adapter, so data changes
        // are announced on the wrapper.
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearItemDecoration(ViewUtil.dp2px(this, 14.0F)));
        recyclerView.setAdapter(wrapperAdapter);
        // 下拉刷新
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSubscribes(true);
            }
        });
        // 加载更多
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadSubscribes(false);
            }
        });
        // 初始化
        recyclerView.refresh();

        // selectedPosition is stored before the launch so that onActivityResult knows which row
        // the result belongs to.
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                Intent intent = new Intent();
                intent.putExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO", adapter.getItem(position));
                launchActivityForResult(RadioDetailActivity.class, intent, 0);
            }
        });
    }

    /**
     * Cancels only a live request and then drops its handle.
     */
    private void cancelRequest() {
        if (requestCall != null && !requestCall.isCancelled()) {
            requestCall.cancel();
            requestCall = null;
        }
    }

    @Event(R.id.empty_view)
    private void onEmptyEvent(View view) {
        loadSubscribes(true);
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_subscribe));
        rhythmView.setVisibility(View.GONE);
        emptyTipsTv.setText("暂无订阅");
        // 刷新订阅列表
        initRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 114 changes the list: when the returned flag is "1", the selected row
        // is removed, and otherwise it is replaced by the returned RadioDto.
        if (resultCode == 114) {
            String isSubscribe = data.getStringExtra("com.talviren.bluervoice.EXTRA_IS_SUBSCRIBE");
            if ("1".equals(isSubscribe)) {
                adapter.removeItem(selectedPosition);
            } else {
                RadioDto radioDto = (RadioDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_PROGRAM_DTO");
                adapter.setItem(selectedPosition, radioDto);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before teardown keeps the callback from touching the views of a destroyed
        // activity.
        cancelRequest();
        super.onDestroy();
    }
}
