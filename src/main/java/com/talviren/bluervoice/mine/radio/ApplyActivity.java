/*
 * Collects a radio station application and posts it with the user's token. The form holds name,
 * phone, ID card, occupation and reason. onSubmitEvent trims each field and checks them in order,
 * showing a toast for the first empty one or for an unchecked agreement box. It then checks the
 * phone with JudgeUtils before calling submitApply, which finishes the activity once the request
 * succeeds. judgeUtils is only created in initContent, so submitting relies on initContent having
 * run.
 */
package com.talviren.bluervoice.mine.radio;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.JudgeUtils;
import com.talviren.bluervoice.webview.WebViewActivity;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_apply)
public class ApplyActivity extends BaseActivity {
    @ViewInject(R.id.apply_name_et)
    EditText nameEdit;

    @ViewInject(R.id.phone_et)
    EditText phoneEdit;

    @ViewInject(R.id.idcard_et)
    EditText idCardEdit;

    @ViewInject(R.id.occupation_et)
    EditText occupationEdit;

    @ViewInject(R.id.content_et)
    EditText contentEdit;

    @ViewInject(R.id.agreement_cb)
    CheckBox agreementCheck;

    /**
     * Null until initContent runs. onSubmitEvent calls it without a null check.
     */
    private JudgeUtils judgeUtils = null;

    private void submitApply(String name, final String phone, String idCard, String occupation, String reason){
        // Nothing is sent unless checkLogin passes.
        if (UserManager.getInstance().checkLogin(this)){
            HttpHelper.getRadioRequest().applyRadio(UserManager.getInstance().getToken(),
                    name, phone, idCard, occupation, reason,
                    new ResultCallback<BaseResponse>(this){
                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            // Closes the form only on success. In any other case the entered
                            // values stay on screen.
                            finish();
                        }
                    });
        }
    }

    @Event(value = {R.id.apply_agreement_title_tv}, type = View.OnClickListener.class)
    private void onClick(View view){
        // The agreement page opens only while the box is already checked. A tap with the box
        // unchecked does nothing.
        if (agreementCheck.isChecked()){
            Intent intent = new Intent();
            intent.putExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_KEYWORD", "original");//url关键字
            intent.putExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_NAME", getResources().getString(R.string.apply_priace_title));
            launchActivityForResult(WebViewActivity.class, intent, 0);
        }
    }

    @Event(value = {R.id.submit_apply_tv}, type = View.OnClickListener.class)
    private void onSubmitEvent(View view){
         // Each field is trimmed, so a field holding only spaces counts as empty in the checks
         // below.
         String name = nameEdit.getText().toString().trim();
         String phone = phoneEdit.getText().toString().trim();
         String idCard = idCardEdit.getText().toString().trim();
         String occupation = occupationEdit.getText().toString().trim();
         String reason = contentEdit.getText().toString().trim();

         // Only the first missing item is reported, in the order name, phone, ID card, occupation,
         // reason, then agreement.
         if(TextUtils.isEmpty(name)){
             showToastResource(R.string.apply_input_name);
         }else if (TextUtils.isEmpty(phone)){
             showToastResource(R.string.apply_input_phone);
         }else if (TextUtils.isEmpty(idCard)){
             showToastResource(R.string.apply_input_id_card);
         }else if(TextUtils.isEmpty(occupation)){
             showToastResource(R.string.apply_input_professional);
         }else if(TextUtils.isEmpty(reason)){
             showToastResource(R.string.apply_input_reason);
         }else if (!agreementCheck.isChecked()){
             showToastResource(R.string.apply_please_check_agreement_tips);
         }else {
             // If isValidPhone returns false, nothing is submitted from here.
             if (judgeUtils.isValidPhone(phone)){
                 submitApply(name, phone, idCard, occupation, reason);
             }
         }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.apply_radio));
        // Created here because it takes the activity as its context.
        judgeUtils = new JudgeUtils(this);
    }
}
