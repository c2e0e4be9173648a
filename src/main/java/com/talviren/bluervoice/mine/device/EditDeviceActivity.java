/*
 * Screen for renaming a device and changing its picture. initContent reads the DeviceDto from the
 * launching intent and closes the screen if it is absent; otherwise it fills the image and name
 * fields. A picked image arrives through onImageReady, where it is only previewed and kept in
 * imageFile, and nothing is sent until save. On save, a new image is uploaded first and its
 * returned URL is passed to updateDevice; otherwise the existing URL is reused. A successful edit
 * sets result code 104 and finishes.
 */
package com.talviren.bluervoice.mine.device;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.ImageUploader;
import com.talviren.bluervoice.utils.UpLoadImgUtil;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.DeviceDto;
import com.talviren.httplib.own.response.ImgUrlResponse;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_device)
public class EditDeviceActivity extends BaseActivity implements ImageUploader.OnImageResultListener {

    @ViewInject(R.id.head_img_iv)
    ImageView headImgIv;
    private UpLoadImgUtil uploadUtil;
    @ViewInject(R.id.nickname_tv)
    EditText nicknameEt;
    private DeviceDto device;
    /**
     * Image chosen on this screen. It stays null until onImageReady runs, and it decides whether
     * save uploads first.
     */
    private File imageFile;

    /**
     * Does nothing for a null DTO. The cursor moves to the end of the name so that typing appends
     * to it.
     */
    private void showDevice(DeviceDto dto) {
        if (dto != null) {
            ImageHelper.getInstance().loadHeadImage(this, dto.getImgUrl(), R.mipmap.device_head_img_icon, headImgIv);
            String deviceName = dto.getDeviceName();
            nicknameEt.setText(deviceName != null && !TextUtils.isEmpty(deviceName) ? deviceName : "");
            nicknameEt.setSelection(nicknameEt.getText().length());
        }
    }

    /**
     * A null file makes this a no-op, so no edit is sent either. On success the upload's URL goes
     * straight into updateDevice, chaining the two requests. updateDevice is called only from the
     * success path, so a failed upload leaves the device unchanged.
     */
    private void uploadImage(File imageFile, final String nickname) {
        if (imageFile != null) {
            HttpHelper.getOtherRequest().uploadImage(imageFile, new ResultCallback<ImgUrlResponse>(this) {
                @Override
                public void onResultSuccess(ImgUrlResponse response) {
                    String imageUrl = response.getUrl();
                    updateDevice(nickname, imageUrl);
                }
            });
        }
    }

    /**
     * Sends nothing unless checkLogin passes. It relies on device having been set by
     * readDeviceExtra. Result code 104 is set only after the server accepts the edit.
     */
    private void updateDevice(String nickname, String imageUrl) {
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getDeviceRequest().editDevice(UserManager.getInstance().getToken(), device.getDeviceId(), nickname, imageUrl, new ResultCallback<BaseResponse>(this) {
                @Override
                public void onResultSuccess(BaseResponse response) {
                    setResult(104);
                    finish();
                }
            });
        }
    }

    /**
     * The key must match the one used by the code that starts this screen. A missing extra leaves
     * device null and returns false.
     */
    private boolean readDeviceExtra(Intent intent) {
        device = (DeviceDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_DEVICE_DTO");
        return device != null;
    }

    /**
     * 所有点击事件
     */
    @Event(value = {R.id.save_cv, R.id.head_img_iv})
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.head_img_iv:
                // Hides the keyboard first so it does not sit over the picker shown at the bottom.
                hideSoftInput(EditDeviceActivity.this);
                // The picker opens only when lacksPermissions returns false.
                if (!getPermissionManager().lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    uploadUtil.showAtBottom(v);
                }
                break;
            case R.id.save_cv:
                // Checks run in order: an empty trimmed name is rejected first, then a save that
                // has neither a new file nor an existing image URL. Only after both checks pass is
                // a request sent.
                String nickname = nicknameEt.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    showToastResource(R.string.mine_editer_toys_please_input_nickname_tips);
                } else if (imageFile == null && (device.getImgUrl() == null || TextUtils.isEmpty(device.getImgUrl()))) {
                    showToastResource(R.string.mine_editer_toys_please_input_img_tips);
                } else {
                    if (imageFile != null) {
                        uploadImage(imageFile, nickname);
                    } else {
                        updateDevice(nickname, device.getImgUrl());
                    }
                }
                break;
        }
    }

    @Override
    public void onIntentReady(Intent intent, int REQUEST_CODE) {
        // Starts whatever intent the image helper hands over, with its request code, so the result
        // comes back through onActivityResult below.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public boolean onImageReady(File file) {
        if (file != null) {
            // A non-null file is previewed from its absolute path.
            ImageHelper.getInstance().loadHeadImage(this, file.getAbsolutePath(), R.mipmap.perfect_head_img_icon, headImgIv);
        }
        // Assigned even when file is null, which clears an earlier pick.
        this.imageFile = file;
        return false;
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_editer_toys_title));
        // Without the device extra, the screen closes at once and the image helper is never
        // created.
        if (!readDeviceExtra(getIntent())) {
            finish();
        } else {
            uploadUtil = new UpLoadImgUtil(this);
            uploadUtil.setImageResultListener(this);
            showDevice(device);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the image helper before the base class sees it.
        uploadUtil.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
