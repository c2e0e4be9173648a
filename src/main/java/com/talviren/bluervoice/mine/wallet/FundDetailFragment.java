/*
 * Lists the signed-in user's fund records of one type in a paged, pull-to-refresh list. initData
 * reads the type from the fragment arguments. initRecyclerView then builds a FundListAdapter with
 * that type, wires refresh and load-more to loadData and starts the first refresh. loadData keeps
 * a single request in flight through requestCall and asks for pageSize records starting at offset;
 * it replaces the rows on a refresh and appends them otherwise. The pending request is cancelled
 * when the view is destroyed.
 */
package com.talviren.bluervoice.mine.wallet;

import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.FinanceUserDto;
import com.talviren.httplib.own.response.FinanceResponse;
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

@ContentView(R.layout.fragment_fund_detail)
public class FundDetailFragment extends BaseFragment {

    @ViewInject(R.id.fund_rcv)
    LRecyclerView recyclerView;

    @ViewInject(R.id.empty_view)
    View emptyView;

    @ViewInject(R.id.empty_tips_tv)
    TextView emptyTipsTv;

    private FundListAdapter adapter;
    private LRecyclerViewAdapter wrapperAdapter;
    /**
     * Start of the next page: 0 after a refresh, then the adapter's row count after each non-empty
     * page.
     */
    private int offset = 0;
    private final int pageSize = 20;
    private Callback.Cancelable requestCall = null;
    /**
     * Default type, overwritten from the arguments in initData before the adapter is built.
     */
    private String fundType = "1";

    private void initRecyclerView() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(getContext()));
        // The adapter keeps this type for its whole life to choose which amount it shows, so
        // fundType must already be set here.
        adapter = new FundListAdapter(getContext(), fundType);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(R.dimen.dp_066)
                .setColorResource(R.color.line_color)
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(wrapperAdapter);
        // 下拉刷新
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        // 加载更多
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        // 初始化
        recyclerView.refresh();
    }

    private void cancelRequest() {
        if (requestCall != null && !requestCall.isCancelled()) {
            requestCall.cancel();
            requestCall = null;
        }
    }

    /**
     * Fetches one page of fundType records: isRefresh true restarts at offset 0 and replaces the
     * rows, and false appends them.
     */
    private void loadData(final boolean isRefresh) {
        // Cancelling first keeps an older page's response from landing after this one.
        cancelRequest();
        if (UserManager.getInstance().checkLogin(getActivity())) {
            if (isRefresh) {
                offset = 0;
            }
            requestCall = HttpHelper.getUserRequest().getFinance(UserManager.getInstance().getToken(), fundType, offset, pageSize, new ResultCallback<FinanceResponse>(getActivity()) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(FinanceResponse response) {
                    Log.d("ContentValues", "onResultSuccess: 测试测试测试 = " + response);
                    List<FinanceUserDto> financeList = response.getUserFinanceList();
                    if (financeList != null && !financeList.isEmpty()) {
                        if (isRefresh) {
                            adapter.setData(financeList);
                        } else {
                            adapter.addData(financeList);
                        }
                        // Offset follows the adapter's size; for example, 20 rows plus a 7-row
                        // page give 27 for the next request.
                        offset = adapter.getData().size();
                        wrapperAdapter.notifyDataSetChanged();
                        // 是否还有更多
                        if (financeList.size() < pageSize) {
                            // A page shorter than pageSize, such as 7 of 20, ends paging.
                            recyclerView.setNoMore(true);
                        }
                    } else {
                        // A null or empty page also ends paging. On a refresh the old rows are cleared.
                        if (isRefresh) {
                            adapter.setData(new ArrayList<FinanceUserDto>());
                            wrapperAdapter.notifyDataSetChanged();
                        }
                        recyclerView.setNoMore(true);
                    }
                }

                @Override
                public void onResultFinished(boolean isSuccess) {
                    super.onResultFinished(isSuccess);
                    // Called after both success and failure, so the refresh or load-more indicator
                    // always stops.
                    recyclerView.refreshComplete(pageSize);
                }
            });
        } else {
            // No request is made when the login check fails, but the indicator is still closed.
            recyclerView.refreshComplete(pageSize);
        }
    }

    @Event(R.id.empty_view)
    private void onEmptyEvent(View view) {
        // Tapping the empty view starts a fresh load from offset 0.
        loadData(true);
    }

    @Override
    public void initData() {
        emptyTipsTv.setText("暂无记录");
        // This must run before initRecyclerView, since the adapter captures fundType when it is
        // created.
        fundType = getArguments().getString("com.talviren.bluervoice.EXTRA_FUND_DETAIL_TYPE");
        Log.d("ContentValues", "initWidget: 资金类型 = " + fundType);
        initRecyclerView();
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending request before the views it would update are torn down.
        cancelRequest();
        super.onDestroyView();
    }
}
