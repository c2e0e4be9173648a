/*
 * Profile screen that shows the cached user's head image, nickname, gender, birthday and phone,
 * with an editor for each. Edits come from a nickname dialog, a gender popup, a date picker and an
 * image picker. Each one ends in updateUserInfo, which on success stores the returned user in
 * UserManager and redraws through refreshUserInfo. Head images are uploaded first, and the
 * returned URL is then sent as the new head image. The phone row opens either the verify-old-phone
 * screen or the bind-phone screen, depending on phoneBound from the last refresh.
 */
package com.talviren.bluervoice.mine.information;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.ImageUploader;
import com.talviren.bluervoice.utils.SelfInfoDialogUtils;
import com.talviren.bluervoice.utils.ToastUtil;
import com.talviren.bluervoice.utils.UpLoadImgUtil;
import com.talviren.datepicker.DatePickerHelper;
import com.talviren.datepicker.PopupHelper;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserInfoDto;
import com.talviren.httplib.own.response.ImgUrlResponse;
import com.talviren.httplib.own.response.UserResponse;
import com.talviren.httplib.own.type.GenderType;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_info)
public class PersonalInfoActivity extends BaseActivity implements ImageUploader.OnImageResultListener, DatePickerHelper.OnSelectListener {

    @ViewInject(R.id.head_img_rlt)
    RelativeLayout headImgRlt;
    @ViewInject(R.id.info_modify_pwd_tv)
    TextView modifyPwdTv;
    @ViewInject(R.id.info_modify_pwd_view)
    View modifyPwdView;
    @ViewInject(R.id.info_head_img_civ)
    ImageView headImgCiv;
    @ViewInject(R.id.nickname_tv)
    TextView nicknameTv;
    @ViewInject(R.id.gender_tv)
    TextView genderTv;
    @ViewInject(R.id.birth_tv)
    TextView birthTv;
    @ViewInject(R.id.bind_phone_tv)
    TextView bindPhoneTv;
    private UpLoadImgUtil uploadUtil;
    /**
     * Last nickname shown by refreshUserInfo. It is sent again with every gender, birthday and
     * image update.
     */
    private String nickname;
    /**
     * True when the cached user has a non-empty phone. It decides which screen the phone row
     * opens.
     */
    private boolean phoneBound;
    /**
     * These three helpers are created in initContent, and only after login is confirmed.
     */
    private SelfInfoDialogUtils infoDialog = null;
    private PopupHelper genderPopup = null;
    private DatePickerHelper datePicker = null;

    /**
     * The upload runs before the profile update, and a null file sends nothing. onResultFinished
     * only defers to the base class.
     */
    private void uploadHeadImage(File file, final String nickname) {
        if (file != null) {
            HttpHelper.getOtherRequest().uploadImage(file, new ResultCallback<ImgUrlResponse>(this) {
                @Override
                public void onResultSuccess(ImgUrlResponse response) {
                    String imageUrl = response.getUrl();
                    updateUserInfo(nickname, null, imageUrl, null);
                }

                @Override
                public void onResultFinished(boolean isSuccess) {
                    super.onResultFinished(isSuccess);
                }
            });
        }
    }

    /**
     * Fields passed as null are handed to modifyUser as given. The cache and the views change only
     * when the server returns a non-null user, so a reply without one leaves the screen as it was.
     */
    private void updateUserInfo(final String nickname, GenderType gender, String headImgUrl, String birthday) {
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getUserRequest().modifyUser(UserManager.getInstance().getToken(), nickname, gender, headImgUrl, birthday, new ResultCallback<UserResponse>(this) {
                @Override
                public void onResultSuccess(UserResponse response) {
                    UserInfoDto userInfo = response.getUserInfo();
                    if (userInfo != null) {
                        UserManager.getInstance().updateUser(userInfo);
                        refreshUserInfo();
                    }
                }
            });
        }
    }

    /**
     * This only redraws every profile view from the cached user. It runs on
     * resume and after each successful update.
     */
    private void refreshUserInfo() {
        // dto is used at once, so a cached user must exist whenever this runs.
        UserInfoDto dto = UserManager.getInstance().getUserInfo();
        ImageHelper.getInstance().loadHeadImage(this, dto.getHeadImgUrl(), R.mipmap.device_head_img_icon, headImgCiv);
        nickname = dto.getNickName();
        nicknameTv.setText(nickname);
        // Any gender value other than the MALE value, null included, shows as female.
        genderTv.setText(getResources().getString(GenderType.MALE.getValue().equals(dto.getGender()) ? R.string.sex_male : R.string.sex_female));
        // A missing or empty birthday shows the input prompt string instead.
        birthTv.setText(dto.getBirthday() != null && !TextUtils.isEmpty(dto.getBirthday()) ? dto.getBirthday() : getResources().getString(R.string.mine_input_birth));
        String phone = dto.getPhone();
        if (phone != null && !TextUtils.isEmpty(phone)) {
            // The change-password row and its divider view appear only when a phone is bound.
            modifyPwdTv.setVisibility(View.VISIBLE);
            modifyPwdView.setVisibility(View.VISIBLE);
            // Masks the fourth to seventh characters, so "13812345678" shows as "138****5678". The
            // number needs at least 7 characters. The characters are replaced by position, not by
            // matching their digits.
            bindPhoneTv.setText(phone.substring(0, 3) + "****" + phone.substring(7));
            phoneBound = true;
        } else {
            modifyPwdTv.setVisibility(View.GONE);
            modifyPwdView.setVisibility(View.GONE);
            bindPhoneTv.setText(getResources().getString(R.string.mine_unbind));
            phoneBound = false;
        }
    }

    /**
     * 所有点击事件
     */
    @Event(value = {R.id.info_head_img_civ, R.id.info_social_manager_tv,
            R.id.info_modify_pwd_tv, R.id.info_bind_phone_lyt
            , R.id.info_nickname_lyt, R.id.info_gender_lyt, R.id.info_birth_lyt
            , R.id.sex_male_btn, R.id.sex_female_btn})
    private void onClickEvent(final View v) {
        switch (v.getId()) {
            case R.id.info_nickname_lyt:
                // The dialog is shown first, then its field is filled from the last shown nickname
                // with the cursor at the end.
                final EditText nickEt = (EditText) infoDialog.showDialog(R.layout.dialog_nickname).findViewById(R.id.nick_name_et);
                nickEt.setText(nickname);
                nickEt.setSelection(nickEt.getText().length());
                infoDialog.setOnConfirmListener(new SelfInfoDialogUtils.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        String nick = nickEt.getText().toString().trim();
                        // The trimmed input must be non-empty. On empty input the dialog stays
                        // open and a toast is shown.
                        if (!"".equals(nick) && !TextUtils.isEmpty(nick)) {
                            infoDialog.dismiss();
                            updateUserInfo(nick, null, null, null);
                        } else {
                            ToastUtil.show(PersonalInfoActivity.this, getResources().getString(R.string.profile_please_input_nickname));
                        }
                    }
                });
                break;
            case R.id.info_gender_lyt:
                genderPopup.showAt(v, Gravity.BOTTOM, 0, 0, true);
                break;
            case R.id.info_birth_lyt:
                datePicker.show(v);
                break;
            case R.id.sex_male_btn:
                // The label changes at once, before the server answers. refreshUserInfo later
                // redraws it from the cache only if the update returns a user.
                genderTv.setText(getResources().getString(R.string.sex_male));
                genderPopup.dismiss();
                updateUserInfo(nickname, GenderType.MALE, null, null);
                break;
            case R.id.sex_female_btn:
                genderTv.setText(getResources().getString(R.string.sex_female));
                genderPopup.dismiss();
                updateUserInfo(nickname, GenderType.FEMALE, null, null);
                break;
            case R.id.info_head_img_civ:
                // The image picker opens only when lacksPermissions returns false for camera and
                // storage.
                if (!getPermissionManager().lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    uploadUtil.showAtBottom(v);
                }
                break;
            case R.id.info_social_manager_tv:
                launchActivity(SocialMgActivity.class);
                break;
            case R.id.info_modify_pwd_tv:
                launchActivity(ModifyPwdActivity.class);
                break;
            case R.id.info_bind_phone_lyt:
                // phoneBound comes from the last refreshUserInfo.
                launchActivity(phoneBound ? VerifyOldPhoneActivity.class : BindPhoneActivity.class);
                break;
        }
    }

    @Override
    public void onIntentReady(Intent intent, int REQUEST_CODE) {
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public boolean onImageReady(File file) {
        if (file != null) {
            uploadHeadImage(file, nickname);
        }
        return false;
    }

    @Override
    public void onDateSelected(String date) {
        // The date string from the picker is sent unchanged as the birthday.
        updateUserInfo(nickname, null, null, date);
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_personal_information));
        // ViewCompat.setElevation takes pixels, so this is 16 px.
        ViewCompat.setElevation(headImgRlt, 16);
        // When the user is not logged in, the screen closes before any helper is built.
        if (!UserManager.getInstance().checkLogin(this)) {
            finish();
        } else {
            datePicker = new DatePickerHelper(this);
            datePicker.setOnSelectListener(this);
            uploadUtil = new UpLoadImgUtil(this);
            uploadUtil.setImageResultListener(this);

            genderPopup = new PopupHelper(this);
            genderPopup.setAnimationStyle(R.style.popwindow_upload_anim_style);
            View view = genderPopup.inflateContentView(R.layout.pop_edit_gender_view, -1);
            // Injects the popup's views into this activity, which lets clicks on sex_male_btn and
            // sex_female_btn reach onClickEvent.
            x.view().inject(this, view);
            infoDialog = new SelfInfoDialogUtils(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        uploadUtil.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, so changes made on the password or phone screens show up on
        // return.
        refreshUserInfo();
    }
}
