/*
 * Shows the logged-in user's payment records in a paged list with pull-to-refresh. initContent
 * sets the title and calls initRecyclerView. initRecyclerView builds a PaymentListAdapter wrapped
 * in an LRecyclerViewAdapter, points the refresh and load-more listeners at loadData, and starts
 * the first refresh. loadData asks for pageSize rows starting at pageOffset, then either replaces
 * or appends them, and sets pageOffset to the adapter's row count. request holds the call in
 * flight, so cancelRequest can cancel it before each load and in onDestroy.
 */
package com.talviren.bluervoice.mine.payment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserContentDto;
import com.talviren.httplib.own.response.PaymentListResponse;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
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

@ContentView(R.layout.activity_payment_detail)
public class PaymentDetailActivity extends BaseActivity {
    @ViewInject(R.id.payment_detail_rcv)
    LRecyclerView recyclerView;

    @ViewInject(R.id.empty_view)
    View emptyView;

    private PaymentListAdapter adapter;

    private LRecyclerViewAdapter wrapperAdapter;

    //已加载条数，作为下次请求的偏移
    private int pageOffset = 0;
    /**
     * Used both as the page size sent to the server and as the count passed to refreshComplete. A
     * page shorter than this marks the end of the list.
     */
    private final int pageSize = 20;

    /**
     * Holds the latest list call so it can be cancelled. It is replaced on each load.
     */
    private Callback.Cancelable request = null;


    /**
     * isRefresh true starts over from offset 0 and replaces the list; false appends from the current
     * offset. Nothing is requested unless checkLogin passes.
     */
    private void loadData(boolean isRefresh) {
        // Cancels any running call first, so only the newest load stays active. For example, a
        // pull-to-refresh during a load-more drops the load-more.
        cancelRequest();
        if (UserManager.getInstance().checkLogin(this)){
            if (isRefresh){
                // Reset before the request so a refresh asks for rows from the first one again.
                pageOffset = 0;
            }
            request = HttpHelper.getUserRequest().getPaymentList(
                    UserManager.getInstance().getToken(),
                    pageOffset, pageSize, new ResultCallback<PaymentListResponse>(this){

                        @Override
                        public void onResultFinished(boolean isSuccess) {
                            super.onResultFinished(isSuccess);
                            // Ends the header or footer loading state here, whatever isSuccess
                            // holds.
                            recyclerView.refreshComplete(pageSize);
                        }

                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(PaymentListResponse response) {
                           List<UserContentDto> list = response.getUserContentList();
                           if (list != null && !list.isEmpty()){
                               if (isRefresh){
                                   adapter.setData(list);
                               }else {
                                   adapter.addData(list);
                               }
                               // The offset comes from the adapter's size rather than from adding
                               // pageSize, so a short page is counted exactly. For example, 20
                               // rows and then 7 rows give an offset of 27.
                               pageOffset = adapter.getData().size();
                               wrapperAdapter.notifyDataSetChanged();
                               // A short page means the server has no more rows. For example, 7 <
                               // 20 sets noMore, which stops further load-more calls.
                               if (list.size() < pageSize){
                                   recyclerView.setNoMore(true);
                               }
                           }else {
                               // An empty or null page ends load-more; on a refresh it also clears
                               // the rows already shown.
                               if (isRefresh){
                                   adapter.setData(new ArrayList<UserContentDto>());
                                   wrapperAdapter.notifyDataSetChanged();
                               }
                               recyclerView.setNoMore(true);
                           }
                        }
                    });
        }else {
            // No request is made without a login, so the loading state is closed here instead of
            // in onResultFinished.
            recyclerView.refreshComplete(pageSize);
        }
    }

    /**
     * This only sets up the list, its adapters and listeners. It must run before
     * loadData, which uses adapter and wrapperAdapter.
     */
    private void initRecyclerView(){
        // Shown by LRecyclerView in place of the list when there are no rows. Tapping it triggers
        // onEmptyEvent.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));
        adapter = new PaymentListAdapter(this);
        // The wrapper adds the refresh header and load-more footer around the payment rows.
        // Changes are therefore notified on wrapperAdapter, not on adapter.
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.dp_066)
                .setColorResource(R.color.line_color)
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(wrapperAdapter);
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
        // Starts the first load through the refresh listener, which calls loadData(true).
        recyclerView.refresh();
    }

    /**
     * This cancels the pending list request, if there is one, and clears the
     * handle.
     */
    private void cancelRequest(){
        if (request != null && !request.isCancelled()){
            request.cancel();
            request = null;
        }
    }

    @Event(value = {R.id.empty_view}, type = View.OnClickListener.class)
    private void onEmptyEvent(View view){
        // A tap on the empty view retries from the first page.
        loadData(true);
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_pay_detail));
        rhythmView.setVisibility(View.GONE);
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        // Cancels the call before the activity is torn down, so its callback does not work on
        // finished views.
        cancelRequest();
        super.onDestroy();
    }
}
