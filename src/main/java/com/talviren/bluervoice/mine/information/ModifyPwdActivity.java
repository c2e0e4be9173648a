/*
 * Screen for changing the account password. The submit handler trims the three fields, checks the
 * old password with isValidPwd and the new pair with isPwdSame, and only then calls
 * modifyPassword. That sends the token with both passwords if the user is logged in, then shows a
 * success toast and finishes.
 */
package com.talviren.bluervoice.mine.information;

import android.view.View;
import android.widget.EditText;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.JudgeUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modify_pwd)
public class ModifyPwdActivity extends BaseActivity {
    @ViewInject(R.id.old_pwd_et)
    private EditText oldPwdEt;
    @ViewInject(R.id.new_pwd_et)
    private EditText newPwdEt;
    @ViewInject(R.id.again_new_pwd_et)
    private EditText againNewPwdEt;
    /**
     * Created in initContent and used by every submit.
     */
    private JudgeUtils judgeUtils;

    private void modifyPassword(String oldPwd, String newPwd) {

        // Nothing is sent when checkLogin fails, and the screen stays open.
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getUserRequest().modifyPassword(UserManager.getInstance().getToken(), oldPwd, newPwd, new ResultCallback<BaseResponse>(this) {
                @Override
                public void onResultSuccess(BaseResponse response) {
                    showToastResource(R.string.mine_modify_password_success_tips);
                    finish();
                }
            });
        }
    }

    @Event(R.id.submit_cdv)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_cdv:
                String oldPwd = oldPwdEt.getText().toString().trim();
                String newPwd = newPwdEt.getText().toString().trim();
                String againPwd = againNewPwdEt.getText().toString().trim();
                // The old password goes only through isValidPwd, and the new one only through
                // isPwdSame. Because of short-circuiting, the pair is not compared when the old
                // password fails.
                if (judgeUtils.isValidPwd(oldPwd) && judgeUtils.isPwdSame(newPwd, againPwd)) {
                    modifyPassword(oldPwd, newPwd);
                }
                break;
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_modify_password));
        judgeUtils = new JudgeUtils(this);
    }
}
