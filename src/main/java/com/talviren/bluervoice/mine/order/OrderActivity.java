/*
 * Shows the signed-in user's orders in a paged pull-to-refresh list and opens a detail screen when
 * an order is tapped. initListView connects the list's refresh and load-more callbacks to
 * loadOrders. loadOrders cancels any pending request, fetches pageSize orders starting at
 * loadedCount, then either replaces or appends the adapter's data. loadedCount and pendingRequest
 * are shared by those calls. selectedPosition records the tapped row so that onActivityResult can
 * write the order returned by the detail screen back into that row.
 */
package com.talviren.bluervoice.mine.order;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.LinearItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.OrderDto;
import com.talviren.httplib.own.response.OrderListResponse;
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

@ContentView(R.layout.activity_order)
public class OrderActivity extends BaseActivity {

    @ViewInject(R.id.order_list_rcv) LRecyclerView orderListView;
    @ViewInject(R.id.empty_view) View emptyView;
    private OrderRecyclerAdapter orderAdapter;
    private LRecyclerViewAdapter lRecyclerAdapter;
    /**
     * Offset of the next page to fetch. A refresh resets it to 0, and each non-empty page sets it
     * to the adapter's item count, so after two full pages it is 40.
     */
    private int loadedCount = 0;
    private final int pageSize = 20;
    /**
     * The list request in flight, kept so that a new load or onDestroy can cancel it.
     */
    private Callback.Cancelable pendingRequest = null;
    /**
     * Adapter position of the last tapped row, or -1 until a row is tapped.
     */
    private int selectedPosition = -1;

    /**
     * Tapping the empty placeholder retries a full reload from offset 0.
     */
    @Event(value = R.id.empty_view)
    private void onEmptyEvent(View view) {
        loadOrders(true);
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_order));
        rhythmView.setVisibility(View.GONE);
        initListView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OrderDetailActivity returns 108 on back press, together with its current order. That
        // order may have been reloaded after payment, so replacing the row at selectedPosition
        // shows a changed status without reloading the list.
        if (108 == resultCode) {
            OrderDto order = (OrderDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_ORDER_DTO");
            orderAdapter.setItem(selectedPosition, order);
        }
    }

    private void loadOrders(final boolean refresh) {
        // Any earlier list request is cancelled first, so a refresh and a load-more do not run at
        // the same time.
        cancelRequest();
        // The loading indicator still has to be ended when no user is logged in, or the header or
        // footer would stay in its loading state.
        if (!UserManager.getInstance().checkLogin(this)) {
            orderListView.refreshComplete(pageSize);
            return;
        }
        if (refresh) {
            loadedCount = 0;
        }
        // Paging is offset plus size: a load-more after 20 loaded items asks for offset 20 and
        // size 20.
        pendingRequest = HttpHelper.getGoodsRequest().fetchOrderList(UserManager.getInstance().getToken(), loadedCount, pageSize, new ResultCallback<OrderListResponse>(this) {

            @Override
            public boolean onResultStart() {
                return true;
            }

            @Override
            public void onResultFinished(boolean isSuccess) {
                super.onResultFinished(isSuccess);
                // Ends the refresh or load-more indicator once the request has finished, whatever
                // isSuccess is.
                orderListView.refreshComplete(pageSize);
            }

            @Override
            public void onResultSuccess(OrderListResponse data) {
                List<OrderDto> dtos = data.getOrderList();
                // An empty or null page ends paging, and on refresh it also clears the list.
                if (dtos == null || dtos.isEmpty()) {
                    if (refresh) {
                        orderAdapter.setData(new ArrayList<OrderDto>());
                        lRecyclerAdapter.notifyDataSetChanged();
                    }
                    orderListView.setNoMore(true);
                    return;
                }
                if (refresh) {
                    orderAdapter.setData(dtos);
                } else {
                    orderAdapter.addData(dtos);
                }
                // The offset comes from the adapter's size rather than from adding pageSize, so it
                // stays right after a short page: 20 items followed by 7 gives 27.
                loadedCount = orderAdapter.getData().size();
                lRecyclerAdapter.notifyDataSetChanged();
                // A page shorter than pageSize means the server has no more orders. For example, 7
                // of 20 returned turns off load-more.
                if (dtos.size() < pageSize) {
                    orderListView.setNoMore(true);
                }
            }
        });
    }

    private void initListView() {
        orderListView.setEmptyView(emptyView);
        orderListView.setRefreshHeader(new MyRefresh(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderListView.setLayoutManager(layoutManager);
        orderListView.addItemDecoration(new LinearItemDecoration(ViewUtil.dp2px(this, 14.0F)));
        orderListView.setItemAnimator(new DefaultItemAnimator());
        orderAdapter = new OrderRecyclerAdapter(this);
        // Wrapping the own adapter lets LRecyclerView add its refresh header and load-more footer.
        // Change notifications therefore go to the wrapper.
        lRecyclerAdapter = new LRecyclerViewAdapter(orderAdapter);
        orderListView.setAdapter(lRecyclerAdapter);
        orderListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders(true);
            }
        });
        orderListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOrders(false);
            }
        });
        // Called only after both listeners are set, so the first refresh reaches loadOrders(true).
        orderListView.refresh();
        lRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Saved so that onActivityResult knows which row to replace.
                selectedPosition = position;
                Intent intent = new Intent();
                intent.putExtra("com.talviren.bluervoice.EXTRA_ORDER_DTO", orderAdapter.getItem(position));
                // Request code 0. On return only the result code is checked.
                launchActivityForResult(OrderDetailActivity.class, intent, 0);
            }
        });
    }

    private void cancelRequest() {
        // The field is cleared only when a live request is cancelled here.
        if (pendingRequest != null && !pendingRequest.isCancelled()) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the activity is torn down, so the list request does not outlive it.
        cancelRequest();
        super.onDestroy();
    }
}
