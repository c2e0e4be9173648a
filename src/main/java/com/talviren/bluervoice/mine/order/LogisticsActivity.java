/*
 * Shows shipping progress for an order passed as an intent extra: the state, the tracking number,
 * the company, and a list of trace entries. initContent finishes the screen when there is no
 * order; otherwise it attaches a LogisticsAdapter to the list and requests the logistics for the
 * order id with the user's token. On success, the header fields and the adapter's traces are
 * filled from the returned LogisticDto. A null result leaves the screen unchanged.
 */
package com.talviren.bluervoice.mine.order;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.view.CustomListView;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.LogisticDto;
import com.talviren.httplib.own.dto.OrderDto;
import com.talviren.httplib.own.response.LogisticInfoResponse;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_logistics)
public class LogisticsActivity extends BaseActivity {

    @ViewInject(R.id.status_tv)
    TextView statusTv;
    @ViewInject(R.id.number_tv)
    TextView numberTv;
    @ViewInject(R.id.company_tv)
    TextView companyTv;
    @ViewInject(R.id.listview)
    CustomListView listView;

    private OrderDto order;
    private LogisticsAdapter logisticsAdapter;

    private void showLogistic(LogisticDto logistic) {
        // A null result leaves the three text views as they were.
        if (logistic != null) {
            // The state is wrapped in red font markup and put into the logistics_status string,
            // and the result is parsed by Html.fromHtml.
            statusTv.setText(Html.fromHtml(getResources().getString(R.string.logistics_status,
                    "<font color=\"#ff0000\">" + logistic.getState() + "</font>")
            ));
            numberTv.setText(logistic.getLogisticCode());
            companyTv.setText(logistic.getCompany());
        }
    }

    private boolean readOrder(Intent intent) {
        order = (OrderDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_ORDER_DTO");
        return (order != null);
    }

    private void initListView() {
        logisticsAdapter = new LogisticsAdapter(this);
        listView.setAdapter(logisticsAdapter);
    }

    private void loadLogistics() {
        if (UserManager.getInstance().checkLogin(this)) {      //判断是否登录
            // order is non-null here, because initContent calls this only after readOrder
            // succeeds.
            HttpHelper.getGoodsRequest().fetchOrderLogistics(
                    UserManager.getInstance().getToken(),
                    order.getOrderId(),
                    new ResultCallback<LogisticInfoResponse>(this) {
                        @Override
                        public void onResultSuccess(LogisticInfoResponse response) {
                            super.onResultSuccess(response);

                            LogisticDto logisticDto = response.getLogisticInfo();

                            showLogistic(logisticDto);

                            // Traces are set only when the result exists; setTraces itself would
                            // accept a null list and show no rows.
                            if (logisticDto != null) {
                                logisticsAdapter.setTraces(logisticDto.getTraces());
                            }
                        }
                    });
        }
    }

    @Override
    public void initContent() {
        if (!readOrder(getIntent())) {
            finish();
        } else {
            // The adapter is created before the request, so the callback always has
            // logisticsAdapter to fill.
            initListView();
            loadLogistics();
        }
    }
}
