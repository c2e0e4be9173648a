/*
 * Shows the amount and payment deadline of the order passed in the intent, and pays for it through
 * WeChat Pay or Alipay. Tapping either option asks the server to prepare a payment of that type,
 * and PayManager then starts the matching payment flow with the response. initContent registers a
 * receiver with PayManager. When the pay-success action arrives, the screen finishes with result
 * 109, which makes OrderDetailActivity reload the order. onDestroy unregisters that receiver.
 */
package com.talviren.bluervoice.mine.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.pay.PayManager;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.bluervoice.utils.ImmerseModeUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.OrderDto;
import com.talviren.httplib.own.dto.WechatPayDto;
import com.talviren.httplib.own.response.PayResponse;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity {

    @ViewInject(R.id.top_title_rlt) View titleBar;
    @ViewInject(R.id.pay_time_tips_tv) TextView payTimeTipsView;
    @ViewInject(R.id.price_tv) TextView priceView;
    private OrderDto order;
    private PayManager payManager;
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");
    /**
     * Only the pay-success action finishes the screen; any other action is ignored.
     */
    private BroadcastReceiver paySuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talviren.bluervoice.ACTION_PAY_SUCCESS".equals(intent.getAction())) {
                PayActivity.this.setResult(109);
                PayActivity.this.finish();
            }
        }
    };

    @Override
    public void initContent() {
        ImmerseModeUtils.applyTopPadding(this, titleBar);
        // Closing here happens before PayManager is created, so onDestroy's null check skips
        // unregistering.
        if (!loadOrderFromIntent(getIntent())) {
            finish();
            return;
        }
        payManager = new PayManager(this);
        payManager.registerReceiver(paySuccessReceiver);
        showOrderInfo(order);
    }

    private boolean loadOrderFromIntent(Intent intent) {
        order = (OrderDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_ORDER_DTO");
        return order != null;
    }

    @Event({R.id.wechat_pay_tv, R.id.alipay_tv})
    private void onPayEvent(View view) {
        // "2" selects WeChat Pay, "1" Alipay
        String payType = null;
        switch (view.getId()) {
            case R.id.wechat_pay_tv:
                payType = "2";
                break;
            case R.id.alipay_tv:
                payType = "1";
                break;
        }
        // Any other view id leaves payType null, and requestPay then returns at once.
        requestPay(payType);
    }

    private void requestPay(final String payType) {
        if (payType == null || !UserManager.getInstance().checkLogin(this)) {
            return;
        }
        // payType is final so that the callback can tell which payment data the response should
        // carry.
        HttpHelper.getGoodsRequest().payOrder(UserManager.getInstance().getToken(), order.getOrderId(),
                payType, new ResultCallback<PayResponse>(this) {
                    @Override
                    public void onResultSuccess(PayResponse data) {
                        super.onResultSuccess(data);
                        // WeChat Pay needs the structured WechatPayDto, while Alipay takes the
                        // payInfo string as it is.
                        if ("2".equals(payType)) {
                            WechatPayDto wechatPayInfo = data.getWechatInfo();
                            payManager.payWithWechat(wechatPayInfo);
                        } else {
                            String payInfo = data.getPayInfo();
                            payManager.payWithAlipay(payInfo);
                        }
                    }
                });
    }

    private void showOrderInfo(OrderDto order) {
        if (order != null) {
            // payment deadline is one day after the order was placed
            payTimeTipsView.setText(getResources().getString(R.string.order_pay_tips,
                    DateStampUtils.formatDateTime(order.getAddTime() + (long) 1000 * 60 * 60 * 24)));
            priceView.setText(priceFormat.format(order.getAmount()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // payManager is null when initContent closed early for a missing order, so there is no
        // receiver to unregister.
        if (payManager != null) {
            payManager.unregisterReceiver(paySuccessReceiver);
        }
    }
}
