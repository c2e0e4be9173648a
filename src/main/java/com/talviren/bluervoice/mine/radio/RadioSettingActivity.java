/*
 * Lets the user view and edit a radio's head image, cover image, title, introduction and weekly
 * update days. The radio comes in as a serialized Intent extra and is drawn by showRadio. Every
 * edit, whether it comes from a bottom popup or from an uploaded image, goes through updateRadio.
 * updateRadio sends only the changed field, with the others null, and redraws the radio the server
 * returns. Image picking is handed to UpLoadImgUtil, which calls onIntentReady to launch its
 * intent and onImageReady with the picked file. imageType, set when the row is clicked, tells the
 * upload callback which field the new URL belongs to.
 */
package com.talviren.bluervoice.mine.radio;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.ImageUploader;
import com.talviren.bluervoice.utils.UpLoadImgUtil;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.datepicker.PopupHelper;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.response.ImgUrlResponse;
import com.talviren.httplib.own.response.RadioInfoResponse;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_radio_setting)
public class RadioSettingActivity extends BaseActivity implements ImageUploader.OnImageResultListener {
    @ViewInject(R.id.head_img_iv)
    ImageView headImage;
    @ViewInject(R.id.radio_bg_iv)
    ImageView coverImage;
    @ViewInject(R.id.name_tv)
    TextView nameText;
    @ViewInject(R.id.repeat_tv)
    TextView repeatText;
    @ViewInject(R.id.introduce_tv)
    TextView introduceText;
    private UpLoadImgUtil imageUploader;
    private PopupHelper popupHelper;
    private RadioDto radio;
    /**
     * weekOptions fill the day grid in the time popup, and weekLabels turn stored day indexes into
     * display text. Both are loaded in initContent before the radio is shown.
     */
    private String[] weekOptions, weekLabels;
    // "0" = cover image, "1" = head image
    private String imageType;

    /**
     * Keeps the given radio as the current one and fills the views from it. Images and the
     * introduction are updated only when their value is non-empty, so a blank field leaves the
     * placeholder or the previous text in place. A null radio changes nothing.
     */
    private void showRadio(RadioDto radio){
        if (radio!=null){
            this.radio = radio;
            String headImgUrl = radio.getHeadImgUrl();
            if (headImgUrl!=null&&!TextUtils.isEmpty(headImgUrl)){
                ImageHelper.getInstance().displayHeadImage(this, headImgUrl, R.mipmap.device_head_img_icon, headImage);
            }
            String coverImgUrl = radio.getCoverImgUrl();
            if (coverImgUrl!=null&&!TextUtils.isEmpty(coverImgUrl)){
                ImageHelper.getInstance().displayImage(this, coverImgUrl, R.mipmap.raido_bg_icon, coverImage);
            }
            // Must run after this.radio is assigned above, because showRepeatText writes the day
            // string back into the current radio.
            showRepeatText(radio.getUpdateDesc());
            nameText.setText(radio.getTitle());
            String desc = radio.getDesc();
            if (desc!=null&&!TextUtils.isEmpty(desc)){
                introduceText.setText(radio.getDesc());
            }
        }
    }
    /**
     * Each caller passes only the field it changed and null for the rest. On success, the radio in
     * the response replaces the current one and is redrawn. The request is sent only when
     * checkLogin returns true.
     */
    private void updateRadio(String headImgUrl, String title, String desc, String coverImgUrl, String updateDesc){
        if (UserManager.getInstance().checkLogin(this)){
            HttpHelper.getRadioRequest().editRadio(UserManager.getInstance().getToken(), headImgUrl, title,
                    desc, coverImgUrl, updateDesc, new ResultCallback<RadioInfoResponse>(this) {
                @Override
                public void onResultSuccess(RadioInfoResponse response) {
                    showRadio(response.getRadioInfo());
                }
            });
        }
    }
    /**
     * Uploads the picked file and then saves the returned URL as either the cover or the head
     * image, depending on imageType.
     */
    private void uploadImage(File file){
        if (file!=null){
            HttpHelper.getOtherRequest().uploadImage(file, new ResultCallback<ImgUrlResponse>(this) {
                @Override
                public void onResultSuccess(ImgUrlResponse response) {
                    String url = response.getUrl();
                        // "0" was set by the cover row, so the URL goes in the coverImgUrl slot.
                        // Any other value, including null, is treated as the head image.
                        if ("0".equals(imageType)){
                            updateRadio(null,null,null, url,null);
                            ImageHelper.getInstance().displayImage(RadioSettingActivity.this, url, R.mipmap.raido_bg_icon, coverImage);
                        }else {
                            updateRadio(url,null,null,null,null);
                            ImageHelper.getInstance().displayHeadImage(RadioSettingActivity.this, url, R.mipmap.device_head_img_icon, headImage);
                        }
                }
            });
        }
    }
    /**
     * Reads the radio stored under the extra key. If the extra is absent, the cast yields null and
     * showRadio leaves the views untouched.
     */
    private void loadRadioFromIntent(Intent from){
        radio = (RadioDto) from.getSerializableExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO");
        showRadio(radio);
    }
    /**
     * Turns the stored comma-separated day indexes into a label list. For example, "0,2" becomes
     * weekLabels[0]、weekLabels[2]. A string with exactly seven pieces shows the all-days text
     * instead, and null or empty shows the not-set text.
     */
    private void showRepeatText(String repeat){
        if (repeat!=null&&!TextUtils.isEmpty(repeat)){
            String[] split = repeat.split(",");
            if (split.length!=7){
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < split.length; i++) {
                    String s = split[i];
                    // An empty piece, as produced by ",1", ends the list at that point.
                    if (s==null||TextUtils.isEmpty(s)){
                        break;
                    }
                    // A non-numeric piece throws NumberFormatException, and each index must fall
                    // within weekLabels.
                    int index = Integer.valueOf(s);
                    builder.append(weekLabels[index]);
                    if (i!=split.length-1){
                        builder.append("、");
                    }
                }
                repeatText.setText(builder.toString());
                radio.setUpdateDesc(repeat);
            }else {
                repeatText.setText(getResources().getString(R.string.radio_repeat_all_day));
            }
        }else {
            repeatText.setText(getResources().getString(R.string.radio_not_setting));
        }
    }
    /**
     * Hides the keyboard, then opens either the image picker or an edit popup for the clicked row.
     * All popups share one PopupHelper, and each click inflates fresh content into it.
     */
    @Event({R.id.radio_head_img_cdv, R.id.radio_cover_cdv, R.id.radio_name_cdv, R.id.radio_time_cdv, R.id.radio_introduce_cdv})
    private void onClickEvent(View v){
        hideSoftInput(this);
        switch (v.getId()){
            case R.id.radio_cover_cdv:
                imageType = "0";
                // lacksPermissions returns true when it had to ask for permissions, so the picker
                // opens only when both are already granted.
                if (!getPermissionManager().lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    // 800:450 is 16:9, matching the cover height computed in initContent. The head
                    // image uses a square 200:200.
                    imageUploader.setAspectRatio(800,450);
                    imageUploader.showAtBottom(v);
                }
                break;
            case R.id.radio_head_img_cdv:
                if (!getPermissionManager().lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    imageType = "1";
                    imageUploader.setAspectRatio(200,200);
                    imageUploader.showAtBottom(v);
                }
                break;
            case R.id.radio_name_cdv:
                View nameView = popupHelper.inflateContent(R.layout.pop_edit_radio_name_view, ViewGroup.LayoutParams.MATCH_PARENT);
                // Prefills the field with the current title and puts the cursor at its end.
                final EditText editText = (EditText) nameView.findViewById(R.id.radio_name_et);
                if (radio!=null){
                    editText.setText(radio.getTitle());
                }
                editText.setSelection(editText.getText().length());
                nameView.findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSoftInput(RadioSettingActivity.this);
                        String name = editText.getText().toString().trim();
                        // Input is trimmed first, so whitespace alone counts as empty and keeps
                        // the popup open.
                        if (TextUtils.isEmpty(name)){
                            showToastResource(R.string.radio_please_input_radio_name);
                        }else {
                            updateRadio(null, name, null, null, null);
                            popupHelper.dismiss();
                        }
                    }
                });
                popupHelper.showAtView(v, Gravity.BOTTOM, 0, 0, true);
                break;
            case R.id.radio_time_cdv:
                View view = popupHelper.inflateContent(R.layout.pop_edit_radio_time_view, ViewGroup.LayoutParams.MATCH_PARENT);
                GridView radioGridView = (GridView) view.findViewById(R.id.radio_gridview);
                // A new adapter is built on every open, so the grid starts from the stored update
                // days rather than from earlier unsaved taps.
                final RadioTimeAdapter adapter = new RadioTimeAdapter(RadioSettingActivity.this);
                if (radio!=null){
                    adapter.setData(weekOptions, radio.getUpdateDesc());
                }
                radioGridView.setAdapter(adapter);
                view.findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns the selected day indexes in ascending order as a comma list, or
                        // null when none are selected.
                        String updateDesc = adapter.getSelectedTimesText();
                        if (updateDesc==null||TextUtils.isEmpty(updateDesc)){
                            showToastResource(R.string.radio_please_input_update_time);
                        }else {
                            updateRadio(null, null, null, null, updateDesc);
                            popupHelper.dismiss();
                        }

                    }
                });
                popupHelper.showAtView(v, Gravity.BOTTOM, 0, 0, true);
                break;
            case R.id.radio_introduce_cdv:
                View introduceView = popupHelper.inflateContent(R.layout.pop_edit_radio_introduce_view, ViewGroup.LayoutParams.MATCH_PARENT);
                final EditText introduceText = (EditText) introduceView.findViewById(R.id.introduce_et);
                if (radio!=null){
                    introduceText.setText(radio.getDesc());
                }
                introduceText.setSelection(introduceText.getText().length());
                introduceView.findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSoftInput(RadioSettingActivity.this);
                        String desc = introduceText.getText().toString().trim();
                        if (TextUtils.isEmpty(desc)){
                            showToastResource(R.string.radio_please_input_radio_introduce);
                        }else {
                            updateRadio(null,null, desc,null,null);
                            popupHelper.dismiss();
                        }
                    }
                });
                popupHelper.showAtView(v, Gravity.BOTTOM, 0, 0, true);
                break;
        }
    }
    @Override
    public void onIntentReady(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onImageReady(File imgFile) {
        if (imgFile!=null){
            uploadImage(imgFile);
        }
        return false;
    }

    @Override
    public void initContent() {
        // The cover height is set to 9/16 of the screen width minus 10dp on each side. For
        // example, at 1080px wide with 10dp = 30px, the width is 1020 and the height is (int)
        // 573.75 = 573.
        int padding = ViewUtil.dp2px(this, 10.0f);
        int screenWidth = getResources().getDisplayMetrics().widthPixels-padding*2;
        // cover image keeps a 16:9 ratio
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
        layoutParams.height = (int) (screenWidth*9/16.0f);
        coverImage.setLayoutParams(layoutParams);

        titleView.setText(getResources().getString(R.string.radio_setting));
        // The label arrays must be loaded before loadRadioFromIntent, because showRepeatText
        // indexes into weekLabels.
        weekOptions = getResources().getStringArray(R.array.Weeks);
        weekLabels = getResources().getStringArray(R.array.Week);
        loadRadioFromIntent(getIntent());
        imageUploader = new UpLoadImgUtil(this);
        imageUploader.setImageResultListener(this);
        popupHelper = new PopupHelper(this);
        popupHelper.setAnimationStyle(R.style.popwindow_upload_anim_style);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are forwarded to UpLoadImgUtil so it can deliver the chosen file through
        // onImageReady.
        imageUploader.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // Every back press finishes with result code 105.
        setResult(105);
        finish();
    }
}
