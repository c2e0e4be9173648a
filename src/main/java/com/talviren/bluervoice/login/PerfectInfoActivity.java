/*
 * Collects a nickname, an optional avatar, a gender and a birth date, saves them to the user's
 * profile, then opens the main screen. Gender and date come from a popup and a date picker, and
 * their choices are kept in fields. The avatar comes from UpLoadImgUtil by way of onIntentReady,
 * onActivityResult and onImageReady. On save, a chosen avatar is uploaded first and its returned
 * URL goes into the profile update; without an avatar the update is sent with no picture. The skip
 * button opens the main screen without saving.
 */
package com.talviren.bluervoice.login;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.MainActivity;
import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.ImageUploader;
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

/**
 * 完善信息页
 */
@ContentView(R.layout.activity_perfect_info)
public class PerfectInfoActivity extends BaseActivity implements ImageUploader.OnImageResultListener, DatePickerHelper.OnSelectListener {


    @ViewInject(R.id.head_img_iv)
    ImageView headImageView;
    @ViewInject(R.id.nickname_tv)
    EditText nicknameInput;
    @ViewInject(R.id.gender_tv)
    TextView genderView;
    @ViewInject(R.id.birth_tv)
    TextView birthView;

    /**
     * Created in initViews; onActivityResult passes every activity result to it.
     */
    private UpLoadImgUtil upLoadImgUtil;
    /**
     * Set by onImageReady; null means save sends no picture and skips the upload.
     */
    private File avatarFile;
    private PopupHelper genderPopup = null;
    private DatePickerHelper datePicker = null;

    // 用户信息
    private GenderType gender = null;
    /**
     * Holds the last date chosen in the picker, exactly as the picker supplies it; null until one
     * is chosen.
     */
    private String birthDate = null;


    /**
     * 上传文件并响应用户信息的更新
     *
     * @param file     上传的文件
     * @param nickname 昵称
     * @param gender   性别
     * @param birth    出生日期
     */
    private void uploadHeadAndSave(File file, String nickname, GenderType gender, String birth) {
        HttpHelper.getOtherRequest()
                .uploadImage(file, new ResultCallback<ImgUrlResponse>(this) {
                    @Override
                    public void onResultSuccess(ImgUrlResponse result) {
                        String url = result.getUrl();
                        // The profile update waits for the upload, so the saved picture is the
                        // server's URL rather than the local file; if the upload does not succeed,
                        // nothing is saved.
                        saveUserInfo(nickname, gender, url, birth);
                    }
                });
    }

    /**
     * 保存用户信息
     *
     * @param nickname 昵称
     * @param gender   性别
     * @param pic      头像地址
     * @param birth    出生日期
     */
    private void saveUserInfo(final String nickname, final GenderType gender, String pic, String birth) {
        // The update is sent only when checkLogin reports a logged-in user, since the request uses
        // the stored token.
        if (UserManager.getInstance().checkLogin(this)) {
            //保存用户信息
            HttpHelper.getUserRequest()
                    .modifyUser(UserManager.getInstance().getToken(), nickname, gender, pic, birth,
                            new ResultCallback<UserResponse>(this) {
                                @Override
                                public void onResultSuccess(UserResponse result) {
                                    UserInfoDto user = result.getUserInfo();
                                    // A response without a user leaves the screen open and shows
                                    // no message.
                                    if (user != null) {
                                        //更新用户信息并进入首页
                                        UserManager.getInstance().updateUser(user);
                                        launchActivity(MainActivity.class);
                                        finish();
                                    }
                                }
                            });
        }
    }

    //初始化生日选择、头像上传和性别选择
    private void initViews() {
        //生日选择
        datePicker = new DatePickerHelper(this);
        datePicker.setOnSelectListener(this);
        // 上传头像和拍照
        upLoadImgUtil = new UpLoadImgUtil(this);
        upLoadImgUtil.setImageResultListener(this);

         //性别选择
        genderPopup = new PopupHelper(this);
        genderPopup.setAnimationStyle(R.style.popwindow_upload_anim_style);
        View viewSelect = genderPopup.createContentView(R.layout.pop_edit_gender_view,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Injecting the popup's content view into this activity lets its male and female buttons
        // reach onClickEvent.
        x.view().inject(this, viewSelect);
    }

    @Event({R.id.head_img_iv, R.id.gender_tv, R.id.birth_tv,R.id.sex_male_btn,
            R.id.sex_female_btn, R.id.perfect_save_cv, R.id.add_iv})
    private void onClickEvent(View view) {
        // The keyboard is hidden on every click, before any popup or picker opens.
        hideSoftInput(this);
        switch (view.getId()) {
            case R.id.add_iv:
                launchActivity(MainActivity.class);
                finish();
                break;
            case R.id.perfect_save_cv:
                String nickname = nicknameInput.getText().toString().trim();
                // An empty nickname is the only check; gender, birth date and avatar may stay
                // unset and are passed as null.
                if (TextUtils.isEmpty(nickname)) {
                    showToastResource(R.string.perfect_please_input_nickname_tips);
                    break;
                }
                if (avatarFile == null) {
                    saveUserInfo(nickname, gender, null, birthDate);
                } else {
                    uploadHeadAndSave(avatarFile, nickname, gender, birthDate);
                }
                break;
            case R.id.birth_tv:
                datePicker.show(view);
                break;
            case R.id.gender_tv:
                genderPopup.showAt(view, Gravity.BOTTOM, 0, 0, true);
                break;
            case R.id.sex_male_btn:
                genderView.setText(getResources().getString(R.string.sex_male));
                gender = GenderType.MALE;
                genderPopup.dismiss();
                break;
            case R.id.sex_female_btn:
                genderView.setText(getResources().getString(R.string.sex_female));
                gender = GenderType.FEMALE;
                genderPopup.dismiss();
                break;
            case R.id.head_img_iv:
                // The picker opens only when lacksPermissions returns false for camera and
                // storage; otherwise the click does nothing here.
                if (!getPermissionManager().lacksPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    upLoadImgUtil.showAtBottom(view);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIntentReady(Intent intent, int requestCode) {
        // UpLoadImgUtil supplies the intent and request code, and the result comes back through
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onImageReady(File imageFile) {
        // A null file skips the preview but still clears avatarFile, so a failed pick drops any
        // earlier avatar.
        if (imageFile != null) {
            ImageHelper.getInstance().loadPath(PerfectInfoActivity.this, imageFile.getAbsolutePath(),
                    R.mipmap.perfect_head_img_icon, headImageView);
        }
        avatarFile = imageFile;
        return false;
    }

    @Override
    public void onDateSelected(String date) {
        birthDate = date;
        birthView.setText(date);
    }

    @Override
    public void initContent() {
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees every result before the base class does.
        upLoadImgUtil.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
