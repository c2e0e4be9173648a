/*
 * Shows the user's radio station: cover, avatar, title, description, subscriber and play counts,
 * total income and update weekdays. It also links to related screens. initContent sizes the cover
 * to 16:9 of the screen width minus margins and loads the weekday names, then calls loadRadioInfo.
 * A successful fetch goes through bindRadio, which stores the RadioDto in radio. The click handler
 * reads radio, so most of its targets do nothing until a load has succeeded. onActivityResult
 * fetches again when a child screen returns result code 105.
 */
package com.talviren.bluervoice.mine.radio;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.radio.program.ProgramActivity;
import com.talviren.bluervoice.mine.radio.vip.VipListActivity;
import com.talviren.bluervoice.mine.radio.vip.VipSettingActivity;
import com.talviren.bluervoice.mine.wallet.WalletActivity;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.webview.WebViewActivity;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.response.RadioInfoResponse;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_radio)
public class RadioActivity extends BaseActivity {
    @ViewInject(R.id.radio_bg_iv)
    ImageView bgImage;

    @ViewInject(R.id.radio_head_img_iv)
    ImageView headImage;

    @ViewInject(R.id.radio_name_tv)
    TextView nameView;

    @ViewInject(R.id.radio_desc_tv)
    TextView descView;

    @ViewInject(R.id.subscribe_counts_tv)
    TextView subscribeCountView;

    @ViewInject(R.id.play_counts_tv)
    TextView playCountView;

    @ViewInject(R.id.all_income_tv)
    TextView totalIncomeView;

    @ViewInject(R.id.week_time_tv)
    TextView weekTimeView;

    /**
     * Null until the first successful fetch. Several click targets check it before launching.
     */
    private RadioDto radio;

    /**
     * Indexed by the numbers in updateDesc to build the weekday text.
     */
    private String[] weekNames;

    private void bindRadio(RadioDto radio){
        if (radio != null){
            this.radio = radio;
            String headImgUrl = radio.getHeadImgUrl();
            // An image is loaded only for a non-empty URL. Otherwise the image view keeps what it
            // already shows.
            if (headImgUrl != null && !TextUtils.isEmpty(headImgUrl)){
                ImageHelper.getInstance().loadHeadImage(this, headImgUrl,
                        R.mipmap.device_head_img_icon, headImage);
            }
            String coverImgUrl = radio.getCoverImgUrl();
            if (coverImgUrl != null && !TextUtils.isEmpty(coverImgUrl)){
                ImageHelper.getInstance().loadImage(this, coverImgUrl,
                        R.mipmap.raido_bg_icon, bgImage);
            }
            nameView.setText(radio.getTitle());
            descView.setText(radio.getDesc());
            subscribeCountView.setText(String.valueOf(radio.getSubscribeCount()));
            playCountView.setText(String.valueOf(radio.getPlayCount()));
            totalIncomeView.setText(String.valueOf(radio.getTotalAmount()));
            showRepeatTime(radio.getUpdateDesc());
        }
    }

    /**
     * updateDesc is a comma-separated list of indices into weekNames. Exactly 7 entries is shown
     * with the all-days text instead of a list of names.
     */
    private void showRepeatTime(String updateDesc){
        if (updateDesc != null && !TextUtils.isEmpty(updateDesc)){
            weekTimeView.setVisibility(View.VISIBLE);
            // For example, "1,3,5" splits into 3 entries, which produce
            // weekNames[1]、weekNames[3]、weekNames[5] inside the repeat-time string.
            String[] array = updateDesc.split(",");
            if (array.length != 7){
                int length = array.length;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < length; i++){
                    String item = array[i];
                    // The loop stops at the first empty entry, and the names built so far are
                    // shown.
                    if (item == null || TextUtils.isEmpty(item)){
                        break;
                    }
                    // Each entry must parse as an integer within the bounds of weekNames.
                    int index = Integer.valueOf(item);
                    builder.append(weekNames[index]);
                    // Adds a separator after every entry except the last.
                    if (i != (length - 1)){
                        builder.append("、");
                    }
                }
                weekTimeView.setText(getResources().getString(R.string.radio_repeat_time_tips, builder.toString()));
            }else {
                weekTimeView.setText(getResources().getString(R.string.radio_repeat_all_day_tips));
            }
        }else {
            // With no update days, the weekday line is hidden.
            weekTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * This fetches the station info and binds it. It requests only when
     * checkLogin passes.
     */
    private void loadRadioInfo(){
        if (UserManager.getInstance().checkLogin(this)){
            HttpHelper.getRadioRequest().getRadioInfo(UserManager.getInstance().getToken(),
                    new ResultCallback<RadioInfoResponse>(this){
                        @Override
                        public void onResultSuccess(RadioInfoResponse response) {
                            bindRadio(response.getRadioInfo());
                        }
                    });
        }
    }

    @Event(value = {R.id.radio_message_cdv,
                   R.id.radio_vip_tv,
                   R.id.radio_member_tv,
                   R.id.radio_mine_wallet_tv,
                   R.id.radio_mine_program_tv,
                   R.id.radio_help_tv}, type = View.OnClickListener.class)
    private void onClickEvent(View view){
        // Each case except wallet and help needs radio, because those screens receive its id or
        // the whole object.
        switch (view.getId()){
            case R.id.radio_vip_tv://VIP专属
                if (radio != null){
                    launchActivityForResult(VipListActivity.class,
                            new Intent().putExtra("com.talviren.bluervoice.EXTRA_RADIO_ID", radio.getRadioId()), 0);
                }
                break;
            case R.id.radio_member_tv://会员计费设置
                if (radio != null){
                    launchActivityForResult(VipSettingActivity.class,
                            new Intent().putExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO", radio), 0);
                }
                break;
            case R.id.radio_mine_program_tv://我的节目
                if (radio != null){
                    launchActivityForResult(ProgramActivity.class,
                            new Intent().putExtra("com.talviren.bluervoice.EXTRA_RADIO_ID", radio.getRadioId()), 0);
                }
                break;
            case R.id.radio_mine_wallet_tv://我的钱包
                launchActivity(WalletActivity.class);
                break;
            case R.id.radio_message_cdv://电台信息
                if (radio != null){
                    launchActivityForResult(RadioSettingActivity.class,
                            new Intent().putExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO", radio), 0);
                }
                break;
            case R.id.radio_help_tv://电台帮助
                // The help page is opened through WebViewActivity by URL keyword and does not need
                // radio.
                Intent intent = new Intent();
                intent.putExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_KEYWORD", "radio_help");//url关键字
                intent.putExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_NAME", getResources().getString(R.string.radio_help));
                launchActivityForResult(WebViewActivity.class, intent, 0);
                break;
        }
    }

    @Override
    public void initContent() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels - ViewUtil.dp2px(this, 10) * 2;
        // The cast assumes the cover's parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
        params.height = (int)(width * 9.0f / 16.0f);
        bgImage.setLayoutParams(params);
        // Loaded before loadRadioInfo, so showRepeatTime can index it once the fetch returns.
        weekNames = getResources().getStringArray(R.array.Week);
        titleView.setText(getResources().getString(R.string.mine_radio));
        rhythmView.setVisibility(View.GONE);
        loadRadioInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns result code 105 causes the station info to be fetched and
        // bound again.
        if (resultCode == 105){//重新加载电台信息
            loadRadioInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
