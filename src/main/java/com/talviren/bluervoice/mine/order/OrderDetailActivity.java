/*
 * Shows one order passed in the intent extra and offers payment, a logistics lookup or receipt
 * confirmation, depending on the order's numeric status. showOrder renders every field and chooses
 * the action buttons from the status. The pay button opens PayActivity for status 1 or
 * LogisticsActivity for status 5, and the other button confirms receipt on the server. When
 * PayActivity returns 109 the order is fetched again, and any server response carrying an order
 * replaces the order field and is shown again. On back, the current order goes back with result
 * code 108 so the list can update its row.
 */
package com.talviren.bluervoice.mine.order;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.OrderDto;
import com.talviren.httplib.own.response.OrderInfoResponse;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {
    @ViewInject(R.id.consignee_name_tv)
    TextView consigneeNameView;
    @ViewInject(R.id.phone_tv)
    TextView phoneView;
    @ViewInject(R.id.address_tv)
    TextView addressView;
    @ViewInject(R.id.goods_img_iv)
    ImageView goodsImageView;
    @ViewInject(R.id.goods_name_tv)
    TextView goodsNameView;
    @ViewInject(R.id.order_number_tv)
    TextView orderNumberView;
    @ViewInject(R.id.buy_price_tv)
    TextView priceView;
    @ViewInject(R.id.order_status_tv)
    TextView statusView;
    @ViewInject(R.id.order_add_time_tv)
    TextView addTimeView;
    @ViewInject(R.id.pay_tv)
    TextView payView;
    @ViewInject(R.id.logistics_tv)
    TextView logisticsView;
    @ViewInject(R.id.goods_buy_lyt)
    View buyLayout;
    /**
     * Always two decimals and at least one integer digit, so 5 shows as "5.00" and 0.5 as "0.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");
    private OrderDto order;
    /**
     * Status labels, indexed by the status code minus 1.
     */
    private String[] statusNames;

    @Override
    public void initContent() {
        rhythmView.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.order_detail));
        // Without an order there is nothing to show, so the screen closes. statusNames has to be
        // loaded before showOrder, which indexes it.
        if (!loadOrderFromIntent(getIntent())) {
            finish();
            return;
        }
        statusNames = getResources().getStringArray(R.array.order_status);
        showOrder(order);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PayActivity sets 109 when the payment-success broadcast arrives. The order is fetched
        // again to pick up its new status.
        if (109 == resultCode) {
            refreshOrderInfo();
        }
    }

    private boolean loadOrderFromIntent(Intent intent) {
        order = (OrderDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_ORDER_DTO");
        return order != null;
    }

    @Event({R.id.pay_tv, R.id.logistics_tv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.pay_tv:
                // pay_tv has two roles: pay for status 1 and look up logistics for status 5. A
                // null or non-numeric status throws in Integer.valueOf and is only logged, so
                // nothing opens.
                String status = order.getStatus();
                try {
                    int statCode = Integer.valueOf(status);
                    Intent intent = new Intent();
                    intent.putExtra("com.talviren.bluervoice.EXTRA_ORDER_DTO", order);
                    if (statCode == 1) {
                        launchActivityForResult(PayActivity.class, intent, 0);
                    } else if (statCode == 5) {
                        launchActivityForResult(LogisticsActivity.class, intent, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // logistics_tv is visible only for status 5, and there it confirms receipt.
            case R.id.logistics_tv:
                confirmReceipt();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("com.talviren.bluervoice.EXTRA_ORDER_DTO", order);
        // Back always returns 108 with the current order, which may have been reloaded after
        // payment, so OrderActivity can replace the tapped row.
        setResult(108, intent);
        finish();
    }

    private void showOrder(OrderDto order) {
        consigneeNameView.setText(getResources().getString(R.string.order_consignee_name, order.getUserName()));
        phoneView.setText(order.getUserPhone());
        addressView.setText(order.getAddress());
        ImageHelper.getInstance().loadImage(this, order.getCoverImg(), R.mipmap.home_coup_icon, goodsImageView);
        goodsNameView.setText(order.getGoodsTitle());
        addTimeView.setText(getResources().getString(R.string.order_add_time, DateStampUtils.formatDateTime(order.getAddTime())));
        // A status that fails to parse or index leaves the status text and buttons as they were.
        // Price and order number are still set, because they come after the catch.
        String status = order.getStatus();
        try {
            int statCode = Integer.valueOf(status);
            // status codes start at 1
            statusView.setText(statusNames[statCode - 1]);
            // Status 4 is shown in black_3, status 6 in green, and every other parsed code in red.
            if (statCode == 4) {
                statusView.setTextColor(getResources().getColor(R.color.black_3));
            } else if (statCode == 6) {
                statusView.setTextColor(getResources().getColor(R.color.green));
            } else {
                statusView.setTextColor(getResources().getColor(R.color.red));
            }
            // Status 1 shows only the pay button. Status 5 shows the logistics query plus confirm
            // receipt. Any other status hides the whole action bar.
            if (statCode == 1) {
                payView.setText(getResources().getString(R.string.order_pay));
                buyLayout.setVisibility(View.VISIBLE);
                logisticsView.setVisibility(View.GONE);
            } else if (statCode == 5) {
                payView.setText(getResources().getString(R.string.order_query_logistics));
                buyLayout.setVisibility(View.VISIBLE);
                logisticsView.setVisibility(View.VISIBLE);
            } else {
                buyLayout.setVisibility(View.GONE);
                logisticsView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        priceView.setText(getResources().getString(R.string.goods_price, priceFormat.format(order.getAmount())));
        orderNumberView.setText(order.getOrderNo());
    }

    private void refreshOrderInfo() {
        if (UserManager.getInstance().checkLogin(this)) {
            // A response without order info keeps the order already shown. Nothing is sent when no
            // user is logged in.
            HttpHelper.getGoodsRequest().fetchOrderDetail(UserManager.getInstance().getToken(), order.getOrderId(), new ResultCallback<OrderInfoResponse>(this) {
                @Override
                public void onResultSuccess(OrderInfoResponse data) {
                    super.onResultSuccess(data);
                    OrderDto orderInfo = data.getOrderInfo();
                    if (orderInfo != null) {
                        order = orderInfo;
                        showOrder(order);
                    }
                }
            });
        }
    }

    private void confirmReceipt() {
        if (UserManager.getInstance().checkLogin(this)) {
            // Confirms receipt through submitOrder. The order in the response, if there is one,
            // replaces the current one so the status and buttons update.
            HttpHelper.getGoodsRequest().submitOrder(UserManager.getInstance().getToken(), order.getOrderId(), new ResultCallback<OrderInfoResponse>(this) {
                @Override
                public void onResultSuccess(OrderInfoResponse data) {
                    super.onResultSuccess(data);
                    OrderDto orderInfo = data.getOrderInfo();
                    if (orderInfo != null) {
                        order = orderInfo;
                        showOrder(order);
                    }
                }
            });
        }
    }
}
