/*
 * Registers an account with a phone, a password and an SMS code. When opened with a third-party id
 * and type, it binds a phone to that account instead. readThirdExtras sets the mode from the
 * intent, and the mode decides the code type, the title, the error text and the screen opened
 * after success. On success the user is stored and result code 100 is set, so the login screen
 * that opened this one for result closes too. The code button's countdown follows the outcome of
 * the code request.
 */
package com.talviren.bluervoice.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.MainActivity;
import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.JudgeUtils;
import com.talviren.bluervoice.utils.code.GainCodeUtils;
import com.talviren.bluervoice.webview.WebViewActivity;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.config.ErrorStatus;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserInfoDto;
import com.talviren.httplib.own.response.UserResponse;
import com.talviren.httplib.own.type.CodeType;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册页面
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.app_launcher_iv)
    ImageView appLauncherView;
    @ViewInject(R.id.phone_et)
    EditText phoneInput;
    @ViewInject(R.id.code_et)
    EditText codeInput;
    @ViewInject(R.id.pwd_et)
    EditText passwordInput;
    @ViewInject(R.id.get_code_tv)
    TextView codeButton;

    private GainCodeUtils gainCodeUtils = null; // 获取验证码的工具
    private JudgeUtils judgeUtils = null; // 判断方法

    /**
     * Both stay null in plain registration and are then sent as null to the code and register
     * requests.
     */
    private String thirdId = null;       // 第三方id
    private String thirdType = null;    // 第三方类型
    /**
     * Becomes true only when both third-party extras are present.
     */
    private boolean thirdBind = false;  //true  for bind phone

    /**
     * 根据手机号、密码和验证码注册用户
     *
     * @param phone    手机号
     * @param password 密码
     * @param code     验证码
     */
    private void registerAccount(String phone, String password, String code) {
        //根据手机号、密码和验证码注册
        HttpHelper.getUserRequest()
                .register(phone, password, code, thirdId, thirdType, new ResultCallback<UserResponse>(this) {
                    @Override
                    public void onResultFailure(UserResponse result) {
                        super.onResultFailure(result);
                        if (thirdBind) {
                            // In binding mode the server's own message is shown; otherwise a
                            // generic failure text is shown.
                            showToast(result.getReMsg());
                        } else {
                            showToastResource(R.string.regist_failure);
                        }
                    }

                    @Override
                    public void onResultSuccess(UserResponse result) {
                        UserInfoDto user = result.getUserInfo();
                        if (user != null) {
                            //保存用户信息，绑定手机后进入首页，否则进入完善信息页面
                            launchActivity(thirdBind ? MainActivity.class : PerfectInfoActivity.class);
                            UserManager.getInstance().saveUser(user);
                            // 100 is the code LoginActivity checks in onActivityResult to close
                            // itself.
                            setResult(100);
                            finish();
                        } else {
                            showToastResource(thirdBind ? R.string.login_bind_phone_failer : R.string.regist_failure);
                        }
                    }
                });
    }

    //读取第三方登录的必传参数
    private void readThirdExtras(Intent intent) {
        thirdId = intent.getStringExtra("com.talviren.bluervoice.EXTRA_REGIST_THIRD_ID");
        thirdType = intent.getStringExtra("com.talviren.bluervoice.EXTRA_REGIST_THIRD_TYPE");
        // Binding mode needs both extras; if either is missing, the screen stays in plain sign-up
        // mode.
        if (thirdId != null && thirdType != null) {
            thirdBind = true;
            titleView.setText(getResources().getString(R.string.login_bind_phone_title));
        }
    }

    /**
     * 根据手机号码获取验证码
     *
     * @param phone 手机号码
     */
    private void requestRegisterCode(String phone) {
        HttpHelper.getUserRequest()
                .sendCode(phone, thirdBind ? CodeType.THIRD_BIND_PHONE : CodeType.REGIST,thirdId,thirdType,
                        new ResultCallback<BaseResponse>(this) {
                    @Override
                    public boolean onResultError(Throwable ex, ErrorStatus status) {
                        // A transport error turns the countdown off so a new code can be
                        // requested; the base handler's result is still returned.
                        gainCodeUtils.setCountingDown(false);
                        return super.onResultError(ex, status);
                    }

                    @Override
                    public void onResultFailure(BaseResponse result) {
                        super.onResultFailure(result);
                        gainCodeUtils.setCountingDown(false);
                    }

                    @Override
                    public void onResultSuccess(BaseResponse result) {
                        // The countdown starts only after the server accepts the send.
                        gainCodeUtils.setCountingDown(true);
                    }
                });
    }

    @Event({R.id.get_code_tv, R.id.regist_confirm_iv})

    private void onClickEvent(View view) {
        String phoneNum = phoneInput.getText().toString().trim();
        // A valid phone is needed before either button does anything.
        if (judgeUtils.isValidPhone(phoneNum)) {
            switch (view.getId()) {
                case R.id.get_code_tv:
                    requestRegisterCode(phoneNum);
                    break;
                case R.id.regist_confirm_iv:
                    String password = passwordInput.getText().toString().trim();
                    String code = codeInput.getText().toString().trim();
                    // Registration is sent only when both the password and the code pass
                    // validation.
                    if (judgeUtils.isValidPwd(password) && judgeUtils.isValidCode(code)) {
                        registerAccount(phoneNum, password, code);
                    }
                default:
                    break;
            }
        }
    }

    @Event(R.id.user_agreement_tv)
    private void onClick(View view) {
        Intent intent = new Intent();
        // The agreement page is chosen by a keyword, and the localized title is passed as its
        // name.
        intent.putExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_KEYWORD", "privacy");
        intent.putExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_NAME", getResources().getString(R.string.regist_user_agreement_title));
        launchActivityForResult(WebViewActivity.class, intent, 0);
    }

    @Override
    public void initContent() {
        // The third-party extras are read first, so the mode and title are set before any click or
        // code request.
        readThirdExtras(getIntent());

        //加载应用图标
        ImageHelper.getInstance().loadResource(this, R.mipmap.ic_app_launcher, appLauncherView);

        judgeUtils = new JudgeUtils(this);
        gainCodeUtils = new GainCodeUtils(this, codeButton);
    }
}
