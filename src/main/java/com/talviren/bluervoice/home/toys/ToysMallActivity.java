/*
 * Lists goods in a pull-to-refresh list and opens GoodsDetailActivity for a tapped item.
 * initContent sets the empty-state text and builds the list, whose refresh listener calls
 * requestGoods(true). That call cancels any earlier request, and for a logged-in user fetches the
 * goods list with the user token, then replaces or clears the inner adapter's data and notifies
 * the wrapper. Because the request handle lives in one field, a new load or onDestroy can cancel
 * the pending one. Tapping the empty view reloads, and the order button opens OrderActivity.
 */
package com.talviren.bluervoice.home.toys;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.order.OrderActivity;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.LinearItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.GoodsDto;
import com.talviren.httplib.own.response.GoodsListResponse;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_toys_mall)
public class ToysMallActivity extends BaseActivity {

    @ViewInject(R.id.goods_list_rcv)
    LRecyclerView recyclerView;

    @ViewInject(R.id.empty_view)
    View emptyView;

    @ViewInject(R.id.empty_tips_tv)
    TextView emptyTipsView;

    private ToysRecyclerAdapter adapter;
    private LRecyclerViewAdapter wrapperAdapter;

    /**
     * Handle of the pending list request, or null; only one request is tracked at a time.
     */
    private Cancelable request = null;

    private void requestGoods(final boolean refresh) {
        cancelRequest();
        // Without a login no request is sent, and the else branch still ends the refresh so the
        // header is not left open.
        if (UserManager.getInstance().checkLogin(this)) {
            request = HttpHelper.getGoodsRequest().fetchGoodsList(
                    UserManager.getInstance().getToken(), new ResultCallback<GoodsListResponse>(this) {

                        @Override
                        public void onResultFinished(boolean success) {
                            super.onResultFinished(success);
                            // Ends the refresh header once the request finishes, whether or not it
                            // succeeded.
                            recyclerView.refreshComplete(0);
                        }

                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(GoodsListResponse result) {
                            List<GoodsDto> dtos = result.getGoodsList();
                            // A null or empty result sets no-more. On a refresh existing items
                            // are cleared.
                            if (dtos == null || dtos.isEmpty()) {
                                if (refresh) {
                                    adapter.setData(new ArrayList<GoodsDto>());
                                    // The wrapper is notified, not the inner adapter, because the
                                    // RecyclerView is bound to wrapperAdapter.
                                    wrapperAdapter.notifyDataSetChanged();
                                }
                                recyclerView.setNoMore(true);
                            } else {
                                if (refresh) {
                                    // A refresh replaces the whole list with dtos; otherwise dtos
                                    // are appended after the current items.
                                    adapter.setData(dtos);
                                } else {
                                    adapter.addData(dtos);
                                }
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        } else {
            recyclerView.refreshComplete(0);
        }
    }

    private void initRecyclerView() {
        // The list shows this view while the adapter has no items, and the view is also a click
        // target that reloads.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));

        adapter = new ToysRecyclerAdapter(this);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearItemDecoration(ViewUtil.dp2px(this, 14)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(wrapperAdapter);
        // With load-more off, only the refresh path and the empty-view tap trigger requests.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGoods(true);
            }
        });
        // The refresh listener is set just above, so this first refresh reaches requestGoods(true)
        // and loads the initial list.
        recyclerView.refresh();

        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The key must match the one GoodsDetailActivity reads in readGoodsExtra.
                intent.putExtra("com.talviren.bluervoice.EXTRA_GOODS_DTO", adapter.getItem(position));
                launchActivityForResult(GoodsDetailActivity.class, intent, 0);
            }
        });
    }

    private void cancelRequest() {
        // Cancels the pending request only if one exists and it is not already cancelled.
        if (request != null && !request.isCancelled()) {
            request.cancel();
            request = null;
        }
    }

    @Event(value = {
            R.id.my_order_tv,
            R.id.empty_view
    })
    private void onEvent(View v) {
        switch (v.getId()) {
            case R.id.empty_view: {
                requestGoods(true);
                break;
            }
            case R.id.my_order_tv: {
                launchActivity(OrderActivity.class);
                break;
            }
        }
    }

    @Override
    public void initContent() {
        emptyTipsView.setText(getResources().getString(R.string.goods_empty_tips));
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        // Cancels before super.onDestroy so that no pending list request stays attached to the
        // destroyed screen.
        cancelRequest();
        super.onDestroy();
    }
}
