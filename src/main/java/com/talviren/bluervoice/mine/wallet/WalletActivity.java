/*
 * Shows the wallet's gold balance and points, and opens the recharge, withdrawal and fund detail
 * screens. initContent loads the wallet; showWallet fills the views, keeps points for the
 * withdrawal screen and copies the balance into the cached user. onActivityResult reloads the
 * wallet for result codes 110 and 109.
 */
package com.talviren.bluervoice.mine.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.ImmerseModeUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserInfoDto;
import com.talviren.httplib.own.dto.UserWalletDto;
import com.talviren.httplib.own.response.WalletInfoResponse;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity {

    @ViewInject(R.id.top_title_rlt)
    View topTitleView;

    @ViewInject(R.id.gold_tv)
    TextView goldTv;

    @ViewInject(R.id.fortunella_venosa_tv)
    TextView fortunellaTv;

    /**
     * Last loaded points, sent to the withdrawal screen; 0 until the wallet loads.
     */
    private double points = 0;
    /**
     * Shows the balance as a whole number using half-even rounding; for example, 12.6 shows as
     * "13".
     */
    private DecimalFormat balanceFormat = new DecimalFormat("#");

    private void showWallet(UserWalletDto walletDto) {
        // A null wallet leaves both the views and the cached user unchanged.
        if (walletDto != null) {
            goldTv.setText(balanceFormat.format(walletDto.getBalance()));
            points = walletDto.getPoints();
            // Points go through String.valueOf on a double, so 12 points appear as "12.0".
            fortunellaTv.setText(String.valueOf(points));
            // 更新用户信息
            UserInfoDto userInfoDto = UserManager.getInstance().getUserInfo();
            // Copies the new balance into the cached user so that other screens read the same gold
            // value.
            userInfoDto.setGold(walletDto.getBalance());
            UserManager.getInstance().updateUser(userInfoDto);
        }
    }

    private void loadWalletInfo() {
        // Without a login, no request is sent and the views keep their last values.
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getUserRequest().getWallet(UserManager.getInstance().getToken(), new ResultCallback<WalletInfoResponse>(this) {
                @Override
                public void onResultSuccess(WalletInfoResponse response) {
                    showWallet(response.getUserWalletInfo());
                }
            });
        }
    }

    @Event({R.id.wallet_pay_cdv, R.id.wallet_withdrawal_cdv, R.id.wallet_consume_detail_cdv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.wallet_pay_cdv:
                // 充值
                launchActivityWithoutIntent(WalletPayActivity.class);
                break;
            case R.id.wallet_withdrawal_cdv:
                // 提现
                Intent withdrawIntent = new Intent();
                // Passes the last loaded points, or 0 if the wallet has not loaded, as the
                // withdrawal amount.
                withdrawIntent.putExtra("com.talviren.bluervoice.EXTRA_WITHDRAW_AMOUNT", points);
                launchActivityForResult(WithdrawalActivity.class, withdrawIntent, 0);
                break;
            case R.id.wallet_consume_detail_cdv:
                // 消费记录
                launchActivity(FundDetailActivity.class);
                break;
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.radio_mine_wallet));
        ImmerseModeUtils.applyTopPadding(this, topTitleView);
        loadWalletInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 109 is the result that WalletPayActivity sets after a pay-success broadcast; either code
        // triggers a fresh wallet fetch.
        if (110 == resultCode || 109 == resultCode) {
            // 刷新钱包
            loadWalletInfo();
        }
    }
}
