/*
 * Screen for binding a phone number to the logged-in account with a verification code. Both
 * buttons share onClickEvent, which first requires a valid phone. Get-code calls sendBindCode,
 * whose outcome starts or stops the countdown on the get-code view. Complete validates the code
 * and calls bindPhone. A successful bind writes the new phone into the cached UserInfoDto through
 * UserManager before finishing, so screens that read the cache see it.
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

@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {

    @ViewInject(R.id.phone_et)
    EditText phoneEt;
    @ViewInject(R.id.get_code_tv)
    TextView getCodeTv;
    @ViewInject(R.id.code_et)
    EditText codeEt;
    /**
     * Both helpers are built in initContent and must exist before any click is handled.
     */
    private JudgeUtils judgeUtils = null;
    private GainCodeUtils gainCodeUtils = null;
    /**
     * Sent only when checkLogin passes.
     */
    private void bindPhone(final String phone, String code) {
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getUserRequest().bindPhone(UserManager.getInstance().getToken(), phone, code, new ResultCallback<BaseResponse>(this) {
                @Override
                public void onResultSuccess(BaseResponse response) {
                    showToastResource(R.string.mine_bind_new_phone_success_tips);
                    // Changes the cached user in place and then hands it back to updateUser, so
                    // the cache shows the bind without a refetch.
                    UserInfoDto dto = UserManager.getInstance().getUserInfo();
                    dto.setPhone(phone);
                    UserManager.getInstance().updateUser(dto);
                    finish();
                }
            });
        }
    }
    private void sendBindCode(String phone) {
        // The countdown starts only after the server accepts the request. Both the failure path
        // and the error path set it back to not counting.
        HttpHelper.getUserRequest().sendCode(phone, CodeType.BIND_PHONE, null, null, new ResultCallback<BaseResponse>(this) {
            @Override
            public void onResultSuccess(BaseResponse response) {
                gainCodeUtils.setCountingDown(true);
            }

            @Override
            public void onResultFailure(BaseResponse response) {
                super.onResultFailure(response);
                gainCodeUtils.setCountingDown(false);
            }

            @Override
            public boolean onResultError(Throwable throwable, ErrorStatus errorStatus) {
                gainCodeUtils.setCountingDown(false);
                // Resets the countdown first, then returns the base class's result for the error.
                return super.onResultError(throwable, errorStatus);
            }
        });
    }
    @Event(value = {R.id.get_code_tv, R.id.complete_cv})
    private void onClickEvent(View view) {
        hideSoftInput(this);
        String phone = phoneEt.getText().toString().trim();
        // The phone is checked for both buttons, while the code is checked only when completing.
        if (judgeUtils.isValidPhone(phone)) {
            switch (view.getId()) {
                case R.id.get_code_tv:
                    sendBindCode(phone);
                    break;
                case R.id.complete_cv:
                    String code = codeEt.getText().toString().trim();
                    if (judgeUtils.isValidCode(code)) {
                        bindPhone(phone, code);
                    }
                    break;

            }
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_bind_new_phone));
        judgeUtils = new JudgeUtils(this);
        // GainCodeUtils is given the get-code view that its countdown drives.
        gainCodeUtils = new GainCodeUtils(this, getCodeTv);
    }
}
