/*
 * Logs a user in by phone and password, or through QQ or WeChat authorization, then stores the
 * returned user and opens the main screen. A third-party click sets thirdType and starts
 * authorization with authCallback. On completion, authCallback parses the platform user into an
 * OtherAccount and posts it through accountHandler, which calls loginByThirdParty. If the server
 * returns no bound user, registration is opened for result, and a result code of 100 closes this
 * screen. Auth, JudgeUtils and the loading dialog are created on first use by their getters.
 */
package com.talviren.bluervoice.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;

import com.talviren.bluervoice.MainActivity;
import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.JudgeUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.util.LoadingManager;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserInfoDto;
import com.talviren.httplib.own.response.UserResponse;
import com.talviren.httplib.own.type.ThirdType;
import com.talviren.sharelib.Auth;
import com.talviren.sharelib.AuthCallback;
import com.talviren.sharelib.OtherAccount;
import com.talviren.sharelib.ParseOtherUser;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录页面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.app_launcher_iv)
    ImageView appLauncherView;
    @ViewInject(R.id.phone_et)
    EditText phoneInput;
    @ViewInject(R.id.pwd_et)
    EditText passwordInput;
    @ViewInject(R.id.login_confirm_iv)
    ImageView loginConfirmView;

    private Auth auth;
    private Platform thirdPlatform;
    private LoadingManager loadingManager;
    /**
     * Set on each QQ or WeChat click before authorization starts, and read when the account
     * arrives, so it names the platform of the latest attempt.
     */
    private ThirdType thirdType;
    private JudgeUtils judgeUtils = null;

    //处理异步请求返回的第三方账号信息
    private Handler accountHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The message carries the OtherAccount posted by onComplete; loginByThirdParty ignores
            // a null account.
            OtherAccount account = (OtherAccount) msg.obj;
            Log.d(getClass().getCanonicalName(), "handleMessage: account=" + account);
            loginByThirdParty(account);
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    //第三方授权的回调
    private AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onStart() {
            //开始鉴权
            getLoadingManager().showLoading((CharSequence) getString(R.string.auth_hint_doing));
        }

        @Override
        public void onCancel(Platform platform, int action) {
            //鉴权取消
            showToastResource(R.string.auth_hint_cancel);
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            //鉴权错误
            t.printStackTrace();
            // The error is printed and a failure toast is shown; no login request is made.
            showToastResource(R.string.auth_hint_failure);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            //鉴权成功
            try {
                // The account is parsed from the platform name, the user id in the platform's
                // store and the returned map; any exception is printed and the login stops without
                // a message.
                OtherAccount otherAccount = ParseOtherUser.parse(platform.getName(), platform.getDb().getUserId(), res);
                Message message = new Message();
                message.obj = otherAccount;
                // The account goes through accountHandler, which was created with the activity and
                // so runs on that thread's looper, so the login request starts there rather than
                // in the callback's thread.
                accountHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Closes the loading dialog opened in onStart.
            getLoadingManager().hideLoading();
        }
    };

    /**
     * Result path for phone login: a returned user means success, and a response without one shows
     * a failure toast.
     */
    private void handleLoginResponse(UserResponse result) {
        UserInfoDto user = result.getUserInfo();
        if (user != null) {
            //保存用户信息并进入首页
            UserManager.getInstance().saveUser(user);
            launchActivity(MainActivity.class);
            finish();
        } else {
            showToastResource(R.string.login_failure);
        }
    }

    /**
     * 第三方登录
     *
     * @param account 第三方账号信息
     */
    private void loginByThirdParty(final OtherAccount account) {
        if (account != null) {
            // thirdType is copied into a final local so the callback uses this request's platform
            // even if another click changes the field before the response arrives.
            final ThirdType boundType = thirdType;
            HttpHelper.getUserRequest()
                    .registerThird(account.getUserId(),
                            boundType,
                            account.getUnionId(),
                            account.getUserName(),
                            account.getHeadImg(),
                            account.getGender(),
                            new ResultCallback<UserResponse>(this) {
                                @Override
                                public void onResultFailure(UserResponse result) {
                                    super.onResultFailure(result);
                                    showToastResource(R.string.login_failure);
                                }

                                @Override
                                public void onResultSuccess(UserResponse result) {
                                    UserInfoDto user = result.getUserInfo();
                                    // Success needs both a status of "0" and a user; any other
                                    // successful response is treated as an account with no phone
                                    // bound.
                                    if ("0".equals(result.getStatus()) && user != null) {
                                        UserManager.getInstance().saveUser(user);
                                        launchActivity(MainActivity.class);
                                        finish();
                                    } else {
                                        //没绑定手机号，去注册绑定手机号
                                        Intent intent = new Intent();
                                        // RegisterActivity reads these two extras with the same
                                        // keys and switches to phone binding when both are
                                        // present.
                                        intent.putExtra("com.talviren.bluervoice.EXTRA_REGIST_THIRD_ID", account.getUserId());
                                        intent.putExtra("com.talviren.bluervoice.EXTRA_REGIST_THIRD_TYPE", boundType.getValue());
                                        // Opened for result so that a successful registration,
                                        // which sets result code 100, also closes this screen in
                                        // onActivityResult.
                                        launchActivityForResult(RegisterActivity.class, intent, 0);
                                    }
                                }
                            });
        }
    }

    /**
     * 根据手机号和密码登录
     *
     * @param phone    手机号
     * @param password 密码
     */
    private void loginByPhone(String phone, String password) {
        HttpHelper.getUserRequest()
                .login(phone, password, new ResultCallback<UserResponse>(this) {
                    @Override
                    public void onResultSuccess(UserResponse result) {
                        handleLoginResponse(result);
                    }
                });
    }

    @Event({R.id.quick_register_tv, R.id.forgot_password_tv, R.id.qq_login_iv, R.id.wechat_login_iv,
            R.id.login_confirm_iv
    })
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.quick_register_tv:
                launchActivityWithoutIntent(RegisterActivity.class);
                break;
            case R.id.forgot_password_tv:
                launchActivity(ForgotPwdActivity.class);
                break;
            case R.id.qq_login_iv:
                // thirdType has to be set before authorization starts, because the account
                // handling reads it later.
                thirdType = ThirdType.QQ;
                thirdPlatform=getAuth().authQq(authCallback);
                break;
            case R.id.wechat_login_iv:
                thirdType = ThirdType.WECHAT;
                thirdPlatform=getAuth().authWechat(authCallback);
                break;
            case R.id.login_confirm_iv:
                String phoneNum = phoneInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Both fields must pass validation before the login request goes out.
                if (getJudgeUtils().isValidPhone(phoneNum) && getJudgeUtils().isValidPwd(password)) {
                    loginByPhone(phoneNum, password);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 调整确认按钮的位置
     */
    private void adjustConfirmMargin() {
        // Both specs are UNSPECIFIED with size 0, so the button is measured at its natural size
        // before layout has run.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        loginConfirmView.measure(w, h);
        int hR = loginConfirmView.getMeasuredHeight();

        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) loginConfirmView.getLayoutParams();
        // A negative top margin of half the height pulls the button up; a button measured at 120
        // px gets a top margin of -60 px.
        margin.setMargins(0, -hR / 2, 0, 0);
        loginConfirmView.setLayoutParams(margin);
    }

    @Override
    public void initContent() {
        //加载应用图标
        ImageHelper.getInstance().loadResource(this, R.mipmap.ic_app_launcher, appLauncherView);
        adjustConfirmMargin();
    }

    public JudgeUtils getJudgeUtils() {
        if(judgeUtils==null){
            judgeUtils = new JudgeUtils(this);
        }
        return  judgeUtils;
    }

    public Auth getAuth(){
        if(auth==null){
            auth=new Auth(this);
        }
        return  auth;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //注册成功后关闭登录界面
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the result RegisterActivity sets after a successful registration or binding; any
        // other result keeps the login screen open.
        if (resultCode == 100) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides a loading dialog still showing from an earlier authorization when the screen comes
        // back; if none was ever created, nothing happens.
        if (loadingManager != null) {
            loadingManager.hideLoading();
        }
    }

    public LoadingManager getLoadingManager() {
        if (loadingManager == null) {
            loadingManager = new LoadingManager(this);
            // The user may cancel the dialog; the dismiss listener does nothing.
            loadingManager.setCancelable(true);
            loadingManager.setOnDismissListener(new LoadingManager.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
        return loadingManager;
    }
}
