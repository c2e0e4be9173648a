/*
 * Lets the signed-in user pick a recharge amount and pay through WeChat Pay or Alipay. initContent
 * loads the amount list, builds the grid and registers payReceiver through PayManager, and grid
 * taps update selectedIndex and the payable text. A pay button maps to a type; pay sends a
 * recharge request and hands the returned payload to PayManager. A pay-success broadcast then sets
 * result 109 and closes the screen, and onDestroy unregisters the receiver.
 */
package com.talviren.bluervoice.mine.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.listen.reward.AmountListAdapter;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.pay.PayManager;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.WechatPayDto;
import com.talviren.httplib.own.response.RechargeResponse;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 充值
 */
@ContentView(R.layout.activity_wallet_pay)
public class WalletPayActivity extends BaseActivity {

    @ViewInject(R.id.amount_payable_tv)
    TextView amountPayableTv;

    @ViewInject(R.id.reward_gridview)
    GridView rewardGridView;

    /**
     * Index into amounts of the chosen option; it starts at 0 to match the initial showAmount(0).
     */
    private int selectedIndex = 0;
    /**
     * Amount strings from the recharge array; each must parse as an integer for showAmount.
     */
    private String[] amounts;
    private PayManager payManager;

    /**
     * Only the pay-success action is handled, and result code 109 lets the caller reload the
     * wallet.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talviren.bluervoice.ACTION_PAY_SUCCESS".equals(intent.getAction())) {
                WalletPayActivity.this.setResult(109);
                WalletPayActivity.this.finish();
            }
        }
    };

    /**
     * Type "1" is Alipay and "2" is WeChat Pay; a null type sends nothing.
     */
    private void pay(final String type, final double money) {
        if (type != null) {
            Log.d(getClass().getCanonicalName(), "pay: 打赏金额 money=" + money);
            if (UserManager.getInstance().checkLogin(this)) {
                HttpHelper.getUserRequest().recharge(UserManager.getInstance().getToken(), money, type, new ResultCallback<RechargeResponse>(this) {
                    @Override
                    public void onResultFailure(RechargeResponse response) {
                        super.onResultFailure(response);
                        showToast(response.getReMsg());
                    }

                    @Override
                    public void onResultFinished(boolean isSuccess) {
                        super.onResultFinished(isSuccess);
                    }

                    @Override
                    public void onResultSuccess(RechargeResponse response) {
                        super.onResultSuccess(response);
                        // WeChat Pay needs the structured order from getWechatInfo, while any
                        // other type passes the getPayInfo string to Alipay.
                        if ("2".equals(type)) {
                            // 微信支付
                            WechatPayDto wechatInfo = response.getWechatInfo();
                            payManager.payWithWechat(wechatInfo);
                        } else {
                            // 支付宝支付
                            String alipayInfo = response.getPayInfo();
                            payManager.payWithAlipay(alipayInfo);
                        }
                    }
                });
            }
        }
    }

    private void showAmount(int position) {
        // A non-integer entry would throw NumberFormatException here.
        int amount = Integer.valueOf(amounts[position]);
        // The string receives the amount and ten times the amount; for example, option "6" gives 6
        // and 60.
        amountPayableTv.setText(getResources().getString(R.string.amount_payable, amount, amount * 10));
        // 设置颜色
        SpannableString spannableString = new SpannableString(amountPayableTv.getText());
        // Colours the first five characters, so the formatted text must be at least five
        // characters long or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_9)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountPayableTv.setText(spannableString);
    }

    private void initAmountGrid() {
        final AmountListAdapter adapter = new AmountListAdapter(this, 1);
        rewardGridView.setAdapter(adapter);
        adapter.setAmounts(amounts);
        rewardGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Keeps the grid's highlighted cell in step with selectedIndex.
                adapter.setSelectedIndex(position);
                showAmount(position);
            }
        });
        // Shows the first option's price before any tap.
        showAmount(0);
    }

    @Event({R.id.wechat_pay_tv, R.id.alipay_tv})
    private void onPayEvent(View view) {
        String type = null;
        switch (view.getId()) {
            case R.id.wechat_pay_tv:
                // 微信支付
                type = "2";
                break;
            case R.id.alipay_tv:
                // 支付宝支付
                type = "1";
                break;
        }
        // The selected amount string is parsed again, this time as a double, for the request.
        pay(type, Double.valueOf(amounts[selectedIndex]));
    }

    @Override
    public void initContent() {
        // Without a login, the screen closes at once and neither the grid nor the receiver is set
        // up.
        if (!UserManager.getInstance().checkLogin(this)) {
            finish();
        } else {
            titleView.setText(getResources().getString(R.string.recharge));
            amounts = getResources().getStringArray(R.array.RECHARGE_MONEY_LIST);
            initAmountGrid();
            payManager = new PayManager(this);
            payManager.registerReceiver(payReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // payManager is null when initContent finished early, and in that case no receiver was
        // registered.
        if (payManager != null) {
            payManager.unregisterReceiver(payReceiver);
        }
    }
}
