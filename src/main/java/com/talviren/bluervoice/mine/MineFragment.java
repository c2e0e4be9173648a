/*
 * Shows the user's profile page: avatar, gender icon, nickname, subscription, collection and
 * history counts, and the radio application status, plus entries that open the related screens.
 * xUtils annotations inject the layout and views, and @Event routes clicks to onClickEvent.
 * initData places the gender badge and the card once sizes can be measured. Each time the page
 * becomes visible, onResume or onHiddenChanged calls onDataRefresh. That method first fills the
 * views from the user cached in UserManager, then requests fresh data, which is stored and
 * redisplayed on success.
 */
package com.talviren.bluervoice.mine;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.address.AddressActivity;
import com.talviren.bluervoice.mine.baby.BabyActivity;
import com.talviren.bluervoice.mine.collection.CollectActivity;
import com.talviren.bluervoice.mine.device.DeviceActivity;
import com.talviren.bluervoice.mine.information.PersonalInfoActivity;
import com.talviren.bluervoice.mine.listened.ListenedActivity;
import com.talviren.bluervoice.mine.message.MessageActitivy;
import com.talviren.bluervoice.mine.payment.PaymentDetailActivity;
import com.talviren.bluervoice.mine.radio.ApplyActivity;
import com.talviren.bluervoice.mine.radio.RadioActivity;
import com.talviren.bluervoice.mine.setting.SettingActivity;
import com.talviren.bluervoice.mine.subscribe.SubscribeActivity;
import com.talviren.bluervoice.mine.wallet.WalletActivity;
import com.talviren.bluervoice.utils.ImmerseModeUtils;
import com.talviren.bluervoice.utils.ToastUtil;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserInfoDto;
import com.talviren.httplib.own.response.UserResponse;
import com.talviren.httplib.own.type.GenderType;
import com.talviren.httplib.own.type.RadioStatus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {
    //个人信息布局
    @ViewInject(R.id.mine_info_lyt)
    LinearLayout infoLayout;

    //用户头像
    @ViewInject(R.id.mine_head_img_civ)
    ImageView headImg;

    //用户头像背景
    @ViewInject(R.id.mine_head_img_bg_iv)
    ImageView headBgImg;

    //用户性别
    @ViewInject(R.id.mine_sex_iv)
    ImageView sexIcon;

    //用户昵称
    @ViewInject(R.id.mine_nick_name_tv)
    TextView nickNameTv;

    //订阅
    @ViewInject(R.id.subscribe_tv)
    TextView subscribeTv;

    //收藏
    @ViewInject(R.id.collect_tv)
    TextView collectTv;

    //播放历史
    @ViewInject(R.id.listened_tv)
    TextView listenedTv;

    /**
     * Its measured height drives both infoLayout's padding and the card's own negative top margin
     * in adjustInfoPadding.
     */
    @ViewInject(R.id.mine_cardview_cv)
    CardView cardView;

    //主播状态
    @ViewInject(R.id.radio_status_tv)
    TextView radioStatusTv;

    //主播状态
    private String radioStatus;

    /**
     * 根据头像背景尺寸调整性别图标的位置
     */
    private void setupAvatarLayout() {
        // Runs after the first layout pass, when measured sizes are real; the listener removes
        // itself at once so later layouts do not move the icon again.
        headBgImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headBgImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                double sex_h = sexIcon.getMeasuredHeight();
                double sex_w = sexIcon.getMeasuredWidth();

                double radio_w = headBgImg.getMeasuredWidth();
                double radio_h = headBgImg.getMeasuredHeight();

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sexIcon.getLayoutParams();
                // Centres the icon on the point at 45 degrees on the circle inside the background.
                // That rim point lies D(1 - sin45)/2 from the top and right edges, and half the
                // icon size is subtracted. Example: a 200 px background with a 20 px icon gives
                // (200 × 0.293 - 20) / 2 = 19 px for both margins.
                int h = (int) ((radio_h * (1 - Math.sin(Math.toRadians(45))) - sex_h) / 2);
                int w = (int) (((1 - Math.cos(Math.toRadians(45))) * radio_w - sex_w) / 2);

                // Math.abs turns a negative offset, which arises when the icon is wider than the
                // corner gap, into a positive margin; only the top and right margins are set.
                params.setMargins(0, Math.abs(h), Math.abs(w), 0);
                sexIcon.setLayoutParams(params);
            }
        });
    }

    /**
     * 调整个人信息界面边距
     */
    private void adjustInfoPadding() {
        // UNSPECIFIED specs let the card report its natural height before the fragment has been
        // laid out.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        cardView.measure(width, height);
        int h = cardView.getMeasuredHeight();
        // Pads infoLayout above and below by half the card height plus 24 dp, and zeroes its side
        // padding. Example: a 120 px card at 3x density gives 60 + 72 = 132 px on each side.
        infoLayout.setPadding(0, (h / 2 + ViewUtil.dp2px(getContext(), 24.0F)), 0, (h / 2 + ViewUtil.dp2px(getContext(), 24.0F)));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
        // The negative top margin of half the card height pulls the card up by that much (60 px in
        // the example above), with 10 dp at each side.
        params.setMargins(ViewUtil.dp2px(getContext(), 10.0F), -h / 2, ViewUtil.dp2px(getContext(), 10.0F), ViewUtil.dp2px(getContext(), 1.0F));
        cardView.setLayoutParams(params);
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Does nothing unless checkLogin passes, leaving the values already on screen.
        if (UserManager.getInstance().checkLogin(getActivity())) {
            UserInfoDto userinfo = UserManager.getInstance().getUserInfo();

            Log.d(getClass().getCanonicalName(), "initUserInfo: userinfo=" + userinfo);
            radioStatus = userinfo.getRadioStatus();
            // The status label is shown only for the APPLYING value; any other value, null
            // included, hides it.
            radioStatusTv.setVisibility(RadioStatus.APPLYING.getValue().equals(radioStatus) ? View.VISIBLE : View.GONE);
            ImageHelper.getInstance().displayImage(getContext(), userinfo.getHeadImgUrl(), R.mipmap.device_head_img_icon, headImg);
            // Only the FEMALE value picks the female icon; any other gender, including null, shows
            // the male icon.
            if (GenderType.FEMALE.getValue().equals(userinfo.getGender())) {
                sexIcon.setImageResource(R.mipmap.mine_sex_female_icon);
            } else {
                sexIcon.setImageResource(R.mipmap.mine_sex_male_icon);
            }
            nickNameTv.setText(userinfo.getNickName());
            subscribeTv.setText(String.valueOf(userinfo.getSubscibeCount()));
            collectTv.setText(String.valueOf(userinfo.getCollectCount()));
            listenedTv.setText(String.valueOf(userinfo.getHistoryCount()));
        }
    }

    /**
     * 请求个人信息
     */
    private void requestUserInfo() {
        if (UserManager.getInstance().checkLogin(getActivity())) {
            // The request carries the stored token, and the callback is tied to the current
            // activity through ResultCallback.
            HttpHelper.getUserRequest().getUserInfo(UserManager.getInstance().getToken(), new ResultCallback<UserResponse>(getActivity()) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(UserResponse result) {
                    UserInfoDto info = result.getUserInfo();
                    Log.d("ContentValues", "onResultSuccess: 用户信息 = " + info);
                    // A null user in the response leaves the cached data and the views untouched.
                    if (info != null) {
                        // Stored first because refreshUserInfo reads from UserManager and would
                        // otherwise show the old data.
                        UserManager.getInstance().updateUser(info);
                        refreshUserInfo();
                    }
                }
            });
        }
    }

    @Event({R.id.mine_subscribe_lyt, R.id.mine_information_rlt, R.id.mine_collect_lyt, R.id.mine_listened_lyt, R.id.mine_device_tv, R.id.mine_radio_rlt, R.id.mine_wallet_tv, R.id.mine_message_tv, R.id.mine_setting_cdv,
            R.id.mine_address_tv, R.id.mine_baby_tv, R.id.mine_pay_detail_tv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.mine_subscribe_lyt: {
                startActivity(new Intent(getActivity(), SubscribeActivity.class));
            }
            break;
            case R.id.mine_information_rlt: {
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
            }
            break;
            case R.id.mine_collect_lyt: {
                startActivity(new Intent(getActivity(), CollectActivity.class));
            }
            break;
            case R.id.mine_listened_lyt: {
                startActivity(new Intent(getActivity(), ListenedActivity.class));
            }
            break;
            case R.id.mine_device_tv: {
                startActivity(new Intent(getActivity(), DeviceActivity.class));
            }
            break;
            case R.id.mine_radio_rlt: {
                // Routes by the status cached at the last refresh. NOT_APPLY opens ApplyActivity,
                // APPLY_SUCCESS opens RadioActivity and FREEZE shows the frozen notice. Any other
                // value, including null before the first refresh, shows the applying notice.
                if (RadioStatus.NOT_APPLY.getValue().equals(radioStatus)) {
                    startActivity(new Intent(getActivity(), ApplyActivity.class));
                } else if (RadioStatus.APPLY_SUCCESS.getValue().equals(radioStatus)) {
                    startActivity(new Intent(getActivity(), RadioActivity.class));
                } else if (RadioStatus.FREEZE.getValue().equals(radioStatus)) {
                    ToastUtil.show(getActivity(), getResources().getString(R.string.apply_radio_freeze_tips));
                } else {
                    ToastUtil.show(getActivity(), getResources().getString(R.string.apply_radio_applying));
                }
            }
            break;
            case R.id.mine_wallet_tv: {
                startActivity(new Intent(getActivity(), WalletActivity.class));
            }
            break;
            case R.id.mine_message_tv: {
                startActivity(new Intent(getActivity(), MessageActitivy.class));
            }
            break;
            case R.id.mine_setting_cdv: {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
            break;
            case R.id.mine_address_tv: {
                startActivity(new Intent(getActivity(), AddressActivity.class));
            }
            break;
            case R.id.mine_baby_tv: {
                startActivity(new Intent(getActivity(), BabyActivity.class));
            }
            break;
            case R.id.mine_pay_detail_tv: {
                startActivity(new Intent(getActivity(), PaymentDetailActivity.class));
            }
            break;
        }
    }

    @Override
    public void initData() {
        //状态栏沉浸模式
        ImmerseModeUtils.applyTopPadding(getActivity(), infoLayout);

        // setupAvatarLayout defers its work until layout, while adjustInfoPadding measures the
        // card immediately.
        setupAvatarLayout();
        adjustInfoPadding();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page shows again when first added and when the activity comes back from a screen
        // opened over it; onHiddenChanged covers only the tab switches.
        if (!isHidden()) {
            onDataRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean isActivityHiden) {
        super.onHiddenChanged(isActivityHiden);
        // Refreshes only when the fragment is being shown, not when it is being hidden.
        if (!isActivityHiden) {
            onDataRefresh();
        }
    }

    public void onDataRefresh() {
        // Cached values fill the page at once, and the network request then replaces them if it
        // succeeds; both steps do nothing when checkLogin fails.
        refreshUserInfo();
        requestUserInfo();
    }
}
