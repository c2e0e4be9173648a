/*
 * Edits the yearly VIP price of a radio. initContent reads a RadioDto from the intent and shows
 * its yearPrice in the edit field. The save button trims the text and shows a tip if it is empty;
 * otherwise submitPrice sends it. When the server accepts it, the screen returns result code 105
 * and closes. The stored radio is used only to fill the field; the request carries just the token
 * and the price text.
 */
package com.talviren.bluervoice.mine.radio.vip;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.RadioDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * VIP用户设置
 */
@ContentView(R.layout.activity_vip_setting)
public class VipSettingActivity extends BaseActivity {

    @ViewInject(R.id.year_price_et)
    EditText priceEdit;

    private RadioDto radio;

    /**
     * 显示年费价格信息
     */
    private void showRadioPrice(final RadioDto dto) {
        // If the intent has no RadioDto, the field is left as it is.
        if (dto != null) {
            priceEdit.setText(String.valueOf(dto.getYearPrice()));
            // Puts the cursor after the prefilled price so the user can edit from the end.
            priceEdit.setSelection(priceEdit.getText().toString().length());
        }
    }

    /**
     * 从Intent中取出电台信息，显示VIP年费价格信息
     */
    private void loadRadioFromIntent(final Intent intent) {
        radio = (RadioDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO");
        showRadioPrice(radio);
    }

    /**
     * 设置VIP年费价格
     *
     * @param price 价格
     */
    private void submitPrice(final String price) {
        if (UserManager.getInstance().checkLogin(this)) {
            // The price is sent as the trimmed string from the field. When checkLogin fails,
            // nothing is sent.
            HttpHelper.getRadioRequest().editRadioPay(UserManager.getInstance().getToken(), price,
                    new ResultCallback<BaseResponse>(this) {
                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            // Result code 105 tells the caller that the price was saved.
                            setResult(105);
                            finish();
                        }
                    });
        }
    }

    @Event(R.id.save_btn)
    private void onSaveEvent(View view) {
        // Trimming makes input made only of spaces count as empty.
        String price = priceEdit.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            showToastResource(R.string.radio_vip_year_price_tips);
        } else {
            submitPrice(price);
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.radio_member));
        rhythmView.setVisibility(View.GONE);
        loadRadioFromIntent(getIntent());
    }
}
