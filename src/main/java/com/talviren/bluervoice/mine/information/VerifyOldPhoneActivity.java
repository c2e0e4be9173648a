/*
 * Confirms the user owns the phone number on record before it can be changed. initContent fills in
 * the number from the stored user info and sets up the validation and code-button helpers. The
 * code button asks the server to send a code. The next button sends the phone and code to
 * changeOldPhone, which on success moves on to BindPhoneActivity. Both buttons go through
 * onClickEvent, which depends on initContent having created judgeUtils.
 */
package com.talviren.bluervoice.mine.information;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.JudgeUtils;
import com.talviren.bluervoice.utils.code.GainCodeUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.config.ErrorStatus;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserInfoDto;
import com.talviren.httplib.own.type.CodeType;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_verify_old_phone)
public class VerifyOldPhoneActivity extends BaseActivity {

    @ViewInject(R.id.phone_et)
    TextView phoneTv;
    // 获取验证码按钮
    @ViewInject(R.id.get_code_tv)
    TextView getCodeTv;
    @ViewInject(R.id.code_et)
    EditText codeEt;

    /**
     * Both helpers are created in initContent; click handling and the code request depend on them
     * being set.
     */
    private JudgeUtils judgeUtils = null;

    private GainCodeUtils gainCodeUtils = null;

    private void verifyOldPhone(String phone, String code) {

        if (!UserManager.getInstance().checkLogin(this)) return;

        HttpHelper.getUserRequest().changeOldPhone(UserManager.getInstance().getToken(), phone, code,
                new ResultCallback<BaseResponse>(this) {
                    @Override
                    public void onResultSuccess(BaseResponse response) {
                        launchActivity(BindPhoneActivity.class);
                        // Finishing here removes this step from the back stack, so Back from the
                        // next screen does not return to code entry.
                        finish();
                    }
                });
    }

    @Event({R.id.next_cv, R.id.get_code_tv})
    private void onClickEvent(View view) {

        // The phone number is checked first for both buttons, so neither action runs unless
        // isValidPhone accepts it.
        hideSoftInput(this);
        String phone = phoneTv.getText().toString().trim();

        if (judgeUtils.isValidPhone(phone)) {

            switch (view.getId()) {

                case R.id.next_cv:
                    String code = codeEt.getText().toString().trim();
                    if (judgeUtils.isValidCode(code)) {
                        verifyOldPhone(phone, code);
                    }
                    break;
                case R.id.get_code_tv:
                    requestVerifyCode(phone);
                    break;
            }

        }
    }

    private void requestVerifyCode(String phone) {

        HttpHelper.getUserRequest().sendCode(phone, CodeType.OLD_PHONE, null, null,
                new ResultCallback<BaseResponse>(this) {

                    @Override
                    public boolean onResultError(Throwable e, ErrorStatus code) {
                        // The countdown starts only on success. An error or a failure response
                        // turns it off, so a failed send leaves no countdown running.
                        gainCodeUtils.setCountingDown(false);
                        return super.onResultError(e, code);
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

    @Override
    public void initContent() {

        // Without a login the screen closes at once, before getUserInfo is read or the helpers are
        // made.
        if (!UserManager.getInstance().checkLogin(this)) {
            finish();
            return;
        }

        UserInfoDto dto = UserManager.getInstance().getUserInfo();
        titleView.setText(getResources().getString(R.string.mine_verify_old_phone));

        phoneTv.setText(dto.getPhone());
        judgeUtils = new JudgeUtils(this);
        gainCodeUtils = new GainCodeUtils(this, getCodeTv);
    }
}
