/*
 * Lets the user withdraw part of a wallet balance passed in through the launching intent. A tap on
 * submit_tv2 parses the typed amount, checks it against that balance and stores it in amount. It
 * then opens a bottom popup whose layout is injected into this activity. Inside the popup,
 * get_code_tv requests a verification code for the typed account, and submit_tv checks the name
 * and code before sending the stored amount. A successful reply closes the popup and finishes with
 * result code 110; gainCodeUtils, which the code request callbacks use, exists only once the popup
 * has been opened.
 */
package com.talviren.bluervoice.mine.wallet;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.JudgeUtils;
import com.talviren.bluervoice.utils.code.GainCodeUtils;
import com.talviren.datepicker.PopupHelper;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.config.ErrorStatus;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.type.CodeType;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description:提现
 */

@ContentView(R.layout.activity_withdrawal)
public class WithdrawalActivity extends BaseActivity {
    @ViewInject(R.id.all_amount_tv)
    TextView allAmountTv;
    @ViewInject(R.id.money_et)
    TextView moneyEt;
    @ViewInject(R.id.account_et)
    EditText accountEt;
    @ViewInject(R.id.name_et)
    EditText nameEt;
    @ViewInject(R.id.code_et)
    EditText codeEt;
    @ViewInject(R.id.get_code_tv)
    TextView getCodeTv;
    private PopupHelper popupHelper;
    /**
     * Created anew each time the popup opens; the code request callbacks start or reset its
     * countdown.
     */
    private GainCodeUtils gainCodeUtils;
    private JudgeUtils judgeUtils;
    /**
     * Read once from the launching intent and 0 when the extra is absent, in which case every
     * positive amount is refused.
     */
    private double balance = 0;
    /**
     * Two-decimal display format, e.g. 12.5 becomes 12.50.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#0.00");
    /**
     * Set on every submit_tv2 tap before validation, but only a value that passed opens the popup
     * whose submit reads it.
     */
    private double amount;

    @Override
    public void initContent() {
        balance = getIntent().getDoubleExtra("com.talviren.bluervoice.EXTRA_WITHDRAW_AMOUNT", 0);
        // The string resource receives the balance and the balance divided by ten, both formatted;
        // with balance 123.4 they are 123.40 and 12.34.
        allAmountTv.setText(getResources().getString(R.string.wallet_withdrawal_amount,
                moneyFormat.format(balance),
                moneyFormat.format(balance / 10)));
        titleView.setText(getResources().getString(R.string.wallet_withdrawal));
        rhythmView.setVisibility(View.GONE);
        judgeUtils = new JudgeUtils(this);
        // This only builds the popup helper. It must run before any withdraw or
        // submit click, since those dereference popupHelper.
        initPopup();
    }

    /**
     * Does nothing unless checkLogin reports a logged-in user. On success it dismisses the popup
     * and hands result code 110 to the caller before finishing.
     */
    private void submitWithdrawal(double money, String type, String account, String realName, String code) {
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getUserRequest().applyWithdraw(UserManager.getInstance().getToken(), money, type, account, realName, code, new ResultCallback<BaseResponse>(this) {
                @Override
                public void onResultSuccess(BaseResponse response) {
                    super.onResultSuccess(response);
                    popupHelper.dismiss();
                    setResult(110);
                    finish();
                }
            });
        }
    }

    /**
     * The typed account text is passed as the phone argument, with the withdrawal code type. Only
     * a successful reply starts the countdown; a failure reply or a transport error both switch it
     * off.
     */
    private void sendCode(String phone) {

        HttpHelper.getUserRequest().sendCode(phone, CodeType.WITHDRAWAL, null, null, new ResultCallback<BaseResponse>(this) {
            @Override
            public boolean onResultError(Throwable throwable, ErrorStatus errorStatus) {
                gainCodeUtils.setCountingDown(false);
                return super.onResultError(throwable, errorStatus);
            }

            @Override
            public void onResultFailure(BaseResponse response) {
                super.onResultFailure(response);
                gainCodeUtils.setCountingDown(false);
            }

            @Override
            public void onResultSuccess(BaseResponse response) {
                gainCodeUtils.setCountingDown(true);
            }
        });
    }

    private void initPopup() {
        popupHelper = new PopupHelper(this);
        popupHelper.setAnimationStyle(R.style.popwindow_upload_anim_style);
    }

    /**
     * Shared handler for the popup's two buttons. Both first require a non-empty trimmed account,
     * so an empty account only shows a toast whichever button was tapped.
     */
    @Event({R.id.submit_tv, R.id.get_code_tv})
    private void onEvent(View view) {
        final String account = accountEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToastResource(R.string.alipay_please_input_account);
        } else {
            switch (view.getId()) {
                case R.id.get_code_tv:
                    sendCode(account);
                    break;
                case R.id.submit_tv:
                    final String name = nameEt.getText().toString().trim();
                    final String code = codeEt.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        showToastResource(R.string.alipay_please_input_name);
                    } else {
                        // Submission goes ahead only when isValidCode returns true, using the
                        // amount stored when the popup opened and type "1".
                        if (judgeUtils.isValidCode(code)) {
                            submitWithdrawal(amount, "1", account, name, code);
                        }
                    }
                    break;
            }
        }
    }

    @Event(R.id.money_et_all)
    private void onAllClick(View view) {
        // Uses the raw double text rather than moneyFormat, so 30 shows as 30.0 and 12.345 is not
        // rounded.
        moneyEt.setText(balance + "");
    }

    @Event(R.id.submit_tv2)
    private void onWithdrawalClick(View view) {
        hideSoftInput(this);
        final String input = moneyEt.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            showToastResource(R.string.wallet_input_withdrawal_amount);
        } else {
            try {
                // Unparseable text such as "abc" becomes 0, so it gets the same toast as an empty
                // or non-positive amount.
                amount = Double.valueOf(input);
            } catch (Exception e) {
                e.printStackTrace();
                amount = 0D;
            }
            if (amount <= 0) {
                showToastResource(R.string.wallet_input_withdrawal_amount);
                return;
            } else if (amount > balance) {
                showToastResource(R.string.wallet_withdrawal_failed_tips);
                return;
            }

            View contentView = popupHelper.createContentView(R.layout.popup_withdrawal_view, ViewGroup.LayoutParams.MATCH_PARENT);
            // Injecting against the popup's view tree binds this activity's annotated fields and
            // click handlers found in that layout, which is how the popup buttons reach onEvent.
            x.view().inject(this, contentView);
            // Built after injection so it receives getCodeTv as the injection left it.
            gainCodeUtils = new GainCodeUtils(WithdrawalActivity.this, getCodeTv);
            popupHelper.show(view, Gravity.BOTTOM, 0, 0, true);
        }
    }
}
