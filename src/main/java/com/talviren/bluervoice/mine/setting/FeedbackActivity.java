/*
 * Collects user feedback and sends it to the server. The done button trims both fields, shows a
 * tip for the first empty one, and otherwise calls submitFeedback with the user's token. On
 * success a confirmation toast is shown and the screen closes.
 */
package com.talviren.bluervoice.mine.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    /**
     * Holds the feedback text.
     */
    @ViewInject(R.id.content_et)
    EditText contentEdit;
    /**
     * Holds how the user can be contacted. It is required just like the feedback text.
     */
    @ViewInject(R.id.contact_et)
    EditText contactEdit;

    /**
     * 提交反馈
     *
     * @param content 反馈内容
     * @param contact 联系方式
     */
    private void submitFeedback(final String content, final String contact) {
        // When checkLogin fails, nothing is sent and the screen stays open with the input intact.
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getOtherRequest().submitFeedback(UserManager.getInstance().getToken(),
                    content, contact, new ResultCallback<BaseResponse>(this) {
                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            super.onResultSuccess(response);
                            // The toast is shown before finish, so it remains visible after the
                            // screen closes.
                            showToastResource(R.string.setting_feedback_success_tips);
                            finish();
                        }
                    });
        }
    }

    @Event(R.id.feedback_done_btn)
    private void onClick(final View view) {
        final String content = contentEdit.getText().toString().trim();
        final String contact = contactEdit.getText().toString().trim();
        // Content is checked before contact, so only one tip appears even when both fields are
        // empty.
        if (TextUtils.isEmpty(content)) {
            showToastResource(R.string.setting_please_input_content);
        } else if (TextUtils.isEmpty(contact)) {
            showToastResource(R.string.setting_please_input_contact);
        } else {
            submitFeedback(content, contact);
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.setting_feedback));
        rhythmView.setVisibility(View.GONE);
    }

}
