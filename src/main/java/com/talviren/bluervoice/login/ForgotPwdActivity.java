/*
 * Resets a forgotten password in two server calls. A click on the code button asks the server to
 * send a find-password code to the entered phone. A click on confirm sends the phone, the new
 * password and that code to the reset request. Both clicks go through one handler that checks the
 * phone first and relies on helpers built in initContent. The code button's countdown follows the
 * outcome of the code request, and a successful reset shows a toast and closes the screen.
 */
package com.talviren.bluervoice.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.utils.JudgeUtils;
import com.talviren.bluervoice.utils.code.GainCodeUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.config.ErrorStatus;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.type.CodeType;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 重置密码
 */
@ContentView(R.layout.activity_forgot_pwd)
public class ForgotPwdActivity extends BaseActivity {

    @ViewInject(R.id.phone_et)
    private EditText phoneInput;
    @ViewInject(R.id.pwd_et)
    private EditText passwordInput;
    @ViewInject(R.id.code_et)
    private EditText codeInput;
    @ViewInject(R.id.get_code_tv)
    private TextView codeButton;

    /**
     * Stays null until initContent creates it, and onClick uses it without a null check, so
     * initContent must run before any click is handled.
     */
    private JudgeUtils judgeUtils = null;
    /**
     * Wraps the code button; the code request callbacks switch its counting-down state on or off.
     */
    private GainCodeUtils gainCodeUtils;

    /**
     * 根据找回的密码和验证码重置密码
     *
     * @param phone    手机号
     * @param pwd      新密码
     * @param code     验证码
     */
    private void resetPassword(String phone, String pwd, String code) {
        //根据手机号、新密码、验证码重置密码
        HttpHelper.getUserRequest()
                .resetPassword(phone, pwd, code, new ResultCallback<BaseResponse>(this) {
                    @Override
                    public void onResultSuccess(BaseResponse result) {
                        showToastResource(R.string.login_find_pwd_success);
                        // Finishing returns the user to the screen that opened this one, such as
                        // the login page.
                        finish();
                    }
                });
    }

    /**
     * 获取找回密码的验证码
     */
    private void requestFindPwdCode(String phone) {
        //根据手机号获取验证码
        HttpHelper.getUserRequest()
                .sendCode(phone, CodeType.FIND_PWD,null,null, new ResultCallback<BaseResponse>(this) {

                    @Override
                    public boolean onResultError(Throwable ex, ErrorStatus status) {
                        // A transport error turns the countdown off so the user can ask for a code
                        // again; the base handler still runs and its result is returned.
                        gainCodeUtils.setCountingDown(false);
                        return super.onResultError(ex, status);
                    }

                    @Override
                    public void onResultFailure(BaseResponse result) {
                        super.onResultFailure(result);
                        // A rejection from the server also turns the countdown off, after the base
                        // class has handled the failure.
                        gainCodeUtils.setCountingDown(false);
                    }

                    @Override
                    public void onResultSuccess(BaseResponse result) {
                        // The countdown starts only once the server has accepted the send.
                        gainCodeUtils.setCountingDown(true);
                    }
                });
    }

    @Event({R.id.confirm_cv, R.id.get_code_tv})
    private void onClick(View view) {
        String phoneNum = phoneInput.getText().toString().trim();
        // Both buttons need a valid phone, so this check runs before the switch and covers both
        // cases.
        if (judgeUtils.isValidPhone(phoneNum)) {
            switch (view.getId()) {
                case R.id.get_code_tv:
                    requestFindPwdCode(phoneNum);
                    break;
                case R.id.confirm_cv:
                    String pwd = passwordInput.getText().toString().trim();
                    String code = codeInput.getText().toString().trim();
                    // The reset is sent only when both the password and the code pass validation;
                    // otherwise no request is made.
                    if (judgeUtils.isValidPwd(pwd) && judgeUtils.isValidCode(code)) {
                        resetPassword(phoneNum, pwd, code);
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.login_find_pwd_title));
        rhythmView.setVisibility(View.GONE);
        judgeUtils = new JudgeUtils(this);
        gainCodeUtils = new GainCodeUtils(this, codeButton);
    }
}
