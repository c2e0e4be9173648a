/*
 * Drives a one-item purchase paid from the user's gold balance through a confirm dialog. The
 * constructor inflates the dialog and binds its text views. refreshPrice must then run with a
 * valid price; it either reports the item as already owned or fills in the dialog and shows it.
 * Confirming dismisses the dialog and then either opens the wallet top-up screen or calls
 * purchase. purchase picks one of two server requests by type and, on success, deducts the price
 * from the cached user's gold, with results reaching the caller through OnBuyCallBack.
 */
package com.talviren.bluervoice.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.wallet.WalletPayActivity;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserInfoDto;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BuyHelper {
    private Activity activity;


    /**
     * These views are filled by the xUtils injection in initDialog from the inflated dialog view,
     * so they stay null until the constructor has run.
     */
    @ViewInject(R.id.name_tv)
    private TextView nameTextView;

    @ViewInject(R.id.buy_price_tv)
    private TextView priceTextView;

    @ViewInject(R.id.gold_balance_tv)
    private TextView goldBalanceTextView;

    @ViewInject(R.id.confirm_content_tv)
    private TextView confirmTextView;

    /**
     * Decided in refreshPrice from the gold balance and read when the confirm button is pressed.
     */
    private boolean needRecharge = true;
    private DecimalFormat priceFormat = new DecimalFormat("0.##");
    /**
     * Formats to a whole number, so fractional prices and balances are rounded in the dialog: with
     * the default HALF_EVEN mode, 12.5 shows as 12 and 13.5 as 14.
     */
    private DecimalFormat goldFormat = new DecimalFormat("#");
    private String type = null;
    /**
     * Set by the constructor; -1 here and a null type act as not-set markers that purchase
     * refuses.
     */
    private int itemId = -1;
    private DialogUtils dialogUtils;
    /**
     * Stays -1 until refreshPrice accepts a price, so purchase does nothing before that.
     */
    private double price = -1;
    private OnBuyCallBack callBack;

    public BuyHelper(Activity activity, String type, int tagId) {
        this.activity = activity;
        this.type = type;
        this.itemId = tagId;
        // The dialog must exist before refreshPrice, which writes into its injected text views and
        // shows it.
        initDialog();
        Log.d(getClass().getCanonicalName(), "BuyHelper: 类型=" + type + ",id=" + tagId);
    }

    private void showToastResource(int resId) {
        ToastUtil.show(getActivity(), getActivity().getResources().getString(resId));
    }

    private void showToast(String msg) {
        ToastUtil.show(getActivity(), msg);
    }

    private void initDialog() {
        dialogUtils = new DialogUtils(getActivity());
        // -1 selects DialogUtils' default dialog style.
        View v = dialogUtils.createView(R.layout.dialog_music_play_pay_view, -1);
        x.view().inject(BuyHelper.this, v);
        dialogUtils.setCallBackListener(new DialogUtils.OnCallBackListener() {
            @Override
            public void onConfirm() {
                // dismiss() marks the close as non-manual, so after a confirm the caller receives
                // onDismissed(false).
                dialogUtils.dismiss();
                if (needRecharge) {
                    // Uses request code 0; handling the top-up result is left to the host
                    // Activity.
                    getActivity().startActivityForResult(new Intent(getActivity(), WalletPayActivity.class), 0);
                } else {
                    purchase();
                }
            }

            @Override
            public void onDismiss(boolean isManual) {
                if (callBack != null) {
                    callBack.onDismissed(isManual);
                }
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public void setCallBack(OnBuyCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * @param isFree 付费状态
     * @param type   状态
     * @param title  名称
     * @param price  价值
     */
    public void refreshPrice(String isFree, String type, String title, double price) {
        // Nothing happens unless checkLogin passes.
        if (UserManager.getInstance().checkLogin(getActivity())) {
            UserInfoDto user = UserManager.getInstance().getUserInfo();
            Log.d(getClass().getCanonicalName(), "BuyHelper: isFree=" + isFree + ",status=" + type + ",title=" + title + ",price=" + price);
            // && binds tighter than ||, so the radio-id test applies only to type "4". Any of the
            // three cases counts as already owned, and the dialog is then not shown.
            if ("0".equals(isFree) ||
                    "0".equals(type) ||
                    "4".equals(this.type) && user.getRadioId() == itemId
                    ) {
                if (callBack != null)
                    callBack.onAlreadyPurchased();
            } else {
                if (this.type != null) {
                    int res = -1;
                    // Maps this helper's type to the label used in the title. Any other type
                    // leaves res at -1, and the dialog is not shown.
                    switch (this.type) {
                        case "1":
                            res = R.string.mine_album_title;
                            break;
                        case "2":
                            res = R.string.mine_video_title;
                            break;
                        case "3":
                            res = R.string.mine_audio_title;
                            break;
                        case "4":
                            res = R.string.radio_vip_year;
                            break;
                    }
                    // An unknown type, a negative price or a null title shows nothing and leaves
                    // the stored price unchanged.
                    if (res != -1 && !(price < 0) && title != null) {
                        this.price = price;
                        nameTextView.setText(getActivity().getResources().getString(R.string.dialog_buy_title, title, getActivity().getResources().getString(res)));
                        priceTextView.setText(getActivity().getResources().getString(R.string.reward_money, goldFormat.format(price)));
                        // Example: gold 100 with price 30 selects direct payment. Gold 20 selects
                        // top-up and puts the balance view in its selected state.
                        if (user != null && user.getGold() >= price) {
                            needRecharge = false;
                            goldBalanceTextView.setText(getActivity().getResources().getString(R.string.reward_money, goldFormat.format(user.getGold())));
                            goldBalanceTextView.setSelected(false);
                            confirmTextView.setText(getActivity().getResources().getString(R.string.confirm_buy));
                        } else {
                            needRecharge = true;
                            // A null user shows a balance of 0 and always requires top-up.
                            goldBalanceTextView.setText(getActivity().getResources().getString(R.string.reward_money, user == null ? "0" : goldFormat.format(user.getGold())));
                            goldBalanceTextView.setSelected(true);
                            confirmTextView.setText(getActivity().getResources().getString(R.string.recharge_and_pay));
                        }
                        dialogUtils.show();
                    }
                }
            }
        }
    }

    public void purchase() {
        // Requires a price accepted by refreshPrice, a set itemId and a non-null type.
        if (!(price < 0) && itemId != -1 && type != null) {
            if (UserManager.getInstance().checkLogin(getActivity())) {
                // Type "4" goes to the radio membership request; every other type uses the
                // single-item purchase.
                if (!"4".equals(type)) {
                    HttpHelper.getUserRequest().buyOnce(UserManager.getInstance().getToken(), itemId, type, new ResultCallback<BaseResponse>(getActivity()) {
                        @Override
                        public void onResultFailure(BaseResponse response) {
                            super.onResultFailure(response);
                            showToast(response.getReMsg());
                        }

                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            super.onResultSuccess(response);
                            showToastResource(R.string.buy_success);
                            if (callBack != null) {
                                callBack.onBuySuccess();
                            }
                            UserInfoDto user = UserManager.getInstance().getUserInfo();
                            // Deducts locally instead of reloading the user: gold 100 minus price
                            // 30 stores 70 via updateUser. onBuySuccess runs before this, so a
                            // callback reading the cached balance still sees the old value.
                            user.setGold(user.getGold() - price);
                            UserManager.getInstance().updateUser(user);
                        }
                    });
                } else {
                    HttpHelper.getRadioRequest().getOpenMembers(UserManager.getInstance().getToken(), itemId, new ResultCallback<BaseResponse>(getActivity()) {
                        @Override
                        public void onResultFailure(BaseResponse response) {
                            super.onResultFailure(response);
                            showToast(response.getReMsg());
                        }

                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            super.onResultSuccess(response);
                            showToastResource(R.string.buy_success);
                            if (callBack != null) {
                                callBack.onBuySuccess();
                            }
                            UserInfoDto user = UserManager.getInstance().getUserInfo();
                            // Same local deduction as the single-item branch, also after
                            // onBuySuccess.
                            user.setGold(user.getGold() - price);
                            UserManager.getInstance().updateUser(user);
                        }
                    });
                }
            }
        }
    }

    /**
     * onDismissed carries the DialogUtils manual flag, onAlreadyPurchased is called instead of
     * showing the dialog, and onBuySuccess fires only after a successful server response.
     */
    public interface OnBuyCallBack {
        public void onDismissed(boolean isManual);

        public void onAlreadyPurchased();

        public void onBuySuccess();
    }
}
