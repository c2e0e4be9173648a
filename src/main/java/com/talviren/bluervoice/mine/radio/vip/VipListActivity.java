/*
 * Shows a paged list of one radio's VIP members. initContent reads the radio id from the intent,
 * and either finishes or builds the list in setupRecyclerView, which ends by calling
 * recyclerView.refresh() to start the first load. The refresh listener calls loadVipList(true) and
 * the load-more listener calls loadVipList(false). Each load requests pageSize rows starting at
 * offset, then replaces or appends the adapter's rows and moves offset to the new row count.
 * pendingRequest is shared by every load and by onDestroy, which cancels whatever request is still
 * open.
 */
package com.talviren.bluervoice.mine.radio.vip;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.MemberDto;
import com.talviren.httplib.own.response.VipListResponse;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * VIP用户列表
 */
@ContentView(R.layout.activity_vip_list)
public class VipListActivity extends BaseActivity {

    @ViewInject(R.id.vip_rcv)
    LRecyclerView recyclerView;

    @ViewInject(R.id.empty_view)
    View emptyView;

    private int radioId;
    /**
     * Index of the next row to request. It is reset to 0 on a first load and afterwards always
     * equals the number of rows the adapter holds.
     */
    private int offset = 0;
    /**
     * Rows asked for per request. The same number is passed to refreshComplete, and a reply
     * shorter than this ends paging.
     */
    private final int pageSize = 20;
    private VipListAdapter adapter;
    private LRecyclerViewAdapter recyclerAdapter;
    /**
     * Handle of the last request started, kept so a new load or onDestroy can cancel it. It stays
     * null until the first request is sent.
     */
    private Cancelable pendingRequest = null;

    /**
     * 读取VIP用户列表
     */
    private void loadVipList(final boolean isFirstLoad) {
        // Cancelling first keeps at most one list request open, so an older page cannot arrive
        // after a newer one.
        cancelPendingRequest();
        if (UserManager.getInstance().checkLogin(this)) {
            if (isFirstLoad) offset = 0;
            // The server reads the page from offset and pageSize, so offset must already be
            // correct before this call.
            pendingRequest = HttpHelper.getRadioRequest().getRadioMembers(UserManager.getInstance().getToken(), radioId,
                    offset, pageSize, new ResultCallback<VipListResponse>(this) {
                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultFinished(boolean success) {
                            super.onResultFinished(success);
                            // Runs on success and on failure, so the refresh header or load-more
                            // footer is always closed.
                            recyclerView.refreshComplete(pageSize);
                        }

                        @Override
                        public void onResultSuccess(VipListResponse response) {
                            List<MemberDto> list = response.getMemberList();
                            if (list != null && !list.isEmpty()) {
                                if (isFirstLoad) {
                                    adapter.setData(list);
                                } else {
                                    adapter.addData(list);
                                }
                                // Offset is taken from the adapter's size rather than advanced by
                                // pageSize. For example, a first page of 20 rows gives offset 20,
                                // and a second page of 7 rows gives 27.
                                offset = adapter.getData().size();
                                recyclerAdapter.notifyDataSetChanged();
                                // A page shorter than pageSize is taken as the last one. In the
                                // example above, 7 < 20 turns load-more off.
                                if (list.size() < pageSize) {
                                    recyclerView.setNoMore(true);
                                }
                            } else {
                                // A null or empty list also ends paging. On a refresh the adapter
                                // is emptied so it matches the server.
                                if (isFirstLoad) {
                                    adapter.setData(new ArrayList<MemberDto>());
                                    recyclerAdapter.notifyDataSetChanged();
                                }
                                recyclerView.setNoMore(true);
                            }
                        }
                    });
        } else {
            // When checkLogin fails no request is made, but the indicator that triggered this load
            // still has to be closed here.
            recyclerView.refreshComplete(pageSize);
        }
    }

    /**
     * 读取Intent参数radioId
     */
    private boolean readRadioId(final Intent intent) {
        // -1 is the default when the extra is absent, and readRadioId treats it as meaning no
        // radio.
        radioId = intent.getIntExtra("com.talviren.bluervoice.EXTRA_RADIO_ID", -1);
        return (radioId != -1);
    }

    /**
     * 初始化列表
     */
    private void setupRecyclerView() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));

        adapter = new VipListAdapter(this);
        recyclerAdapter = new LRecyclerViewAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.dp_066)
                .setColorResource(R.color.line_color)
                .build();
        recyclerView.addItemDecoration(divider);

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVipList(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadVipList(false);
            }
        });

        recyclerView.refresh();
    }

    /**
     * 取消未执行完成的请求
     */
    private void cancelPendingRequest() {
        if (pendingRequest != null && !pendingRequest.isCancelled()) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    public void initContent() {
        // The title is formatted with 0 as its argument.
        titleView.setText(getResources().getString(R.string.radio_vip_title, 0));
        rhythmView.setVisibility(View.GONE);
        // Without a radio id the list is never set up and the screen closes.
        if (!readRadioId(getIntent())) {
            finish();
        } else {
            setupRecyclerView();
        }
    }

    @Override
    protected void onDestroy() {
        // The open request is cancelled before the activity is torn down, so its callback does not
        // touch views that are gone.
        cancelPendingRequest();
        super.onDestroy();
    }

}
