/*
 * Lets the user invite someone to a group by phone number. The group id comes from the launching
 * Intent, and the screen closes if it is absent. A tap on the invite button trims the typed number
 * and checks it with JudgeUtils. Only a valid number is sent to inviteToGroup, after which a
 * success toast shows and the screen closes.
 */
package com.talviren.bluervoice.intercom.setting;

import android.content.Intent;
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

/**
 * 邀请好友界面
 */
@ContentView(R.layout.activity_invite)
public class InviteActivity extends BaseActivity {

    //群组ID
    private long groupId;

    //好友手机号
    @ViewInject(R.id.phone_et)
    EditText phoneInput;

    //表单校验器
    private JudgeUtils validator;

    /**
     * 邀请好友
     */
    private void inviteMember(String phone) {
        // Nothing is sent unless checkLogin passes.
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getDeviceRequest()
                    .inviteToGroup(UserManager.getInstance().getToken(),
                            groupId,
                            phone,
                            new ResultCallback<BaseResponse>(this) {
                                @Override
                                public void onResultSuccess(BaseResponse response) {
                                    showToastResource(R.string.intercom_invite_frinds_success_tips);
                                    finish();
                                }
                            });
        }
    }

    /**
     * 从关联Intent中读取群ID
     *
     * @return 读取成功返回true，否则返回false
     */
    private boolean readGroupId(Intent intent) {
        // -1 marks a missing extra, so a real group id of -1 would also close the screen.
        groupId = intent.getLongExtra("com.talviren.bluervoice.EXTRA_GROUP_ID", -1);
        return groupId != -1;
    }

    @Event({R.id.group_add_cv})
    private void onEvent(View view) {
                switch (view.getId()) {
                    case R.id.group_add_cv://邀请按钮点击事件
                        String phone = phoneInput.getText().toString().trim();
                        // An invalid number sends nothing, and this handler gives no feedback of
                        // its own.
                        if(validator.isValidPhone(phone)){
                            inviteMember(phone);
                        }
                            break;
                    default:
                            break;
                }
    }

    @Override
    public void initContent() {

        titleView.setText(getResources().getString(R.string.intercom_invite_frinds));
        if (!readGroupId(getIntent())) {
            finish();
        } else {
            // The validator is created only when a group id was read, which is the only case where
            // the screen stays open to be tapped.
            validator = new JudgeUtils(this);
        }
    }
}
