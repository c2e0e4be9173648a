/*
 * Settings menu with entries for logout, about, update check, feedback and help. initContent
 * creates the updater and the logout dialog, and onClickEvent routes each tap by view id.
 * Confirming logout dismisses the dialog, shows a loading message and calls removeClientId. Only
 * when that call succeeds are the saved music entry and the user cleared and the app sent to
 * login. onDestroy cancels the updater, which is why initContent must have run first.
 */
package com.talviren.bluervoice.mine.setting;

import android.content.Intent;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.DialogUtils;
import com.talviren.bluervoice.utils.SharePreferenceUtils;
import com.talviren.bluervoice.utils.UpdateUtils;
import com.talviren.bluervoice.webview.WebViewActivity;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 设置
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    /**
     * Created once in setupLogoutDialog and reused each time logout is tapped.
     */
    private DialogUtils logoutDialog;
    /**
     * Created in initContent and used by both the update entry and onDestroy.
     */
    private UpdateUtils updater;

    /**
     * 设置注销提示框
     */
    private void setupLogoutDialog() {
        logoutDialog = new DialogUtils(this);
        logoutDialog.createView(R.layout.dialog_logout, -1);
        logoutDialog.setCallBackListener(new DialogUtils.OnCallBackListener() {
            @Override
            public void onDismiss(boolean isManual) {
            }

            @Override
            public void onConfirm() {
                logoutDialog.dismiss();
                // The callback is built before the request so its loading message can be set
                // first.
                ResultCallback<BaseResponse> callback = new ResultCallback<BaseResponse>(SettingActivity.this) {
                    @Override
                    public void onResultSuccess(BaseResponse response) {
                        // The saved music entry and the user are cleared before logoutToLogin, so
                        // whatever that triggers already sees a logged-out state.
                        SharePreferenceUtils.getInstance(SettingActivity.this).remove("com.talviren.bluervoice.SHARE_MUSIC_DTO");
                        // The user is cleared only inside the success callback. If removeClientId
                        // fails, the user stays logged in.
                        UserManager.getInstance().clearUser();
                        getMyApplication().logoutToLogin();
                    }
                };
                callback.loading("正在退出中...");
                // Sends the current token so the server can remove this device's client id before
                // local state is cleared.
                HttpHelper.getUserRequest().removeClientId(UserManager.getInstance().getToken(), callback);
            }
        });
    }

    @Event({R.id.logout_cdv, R.id.setting_about_us_tv, R.id.setting_update_tv, R.id.setting_help_tv, R.id.setting_feedback_tv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.logout_cdv:
                logoutDialog.show();
                break;
            case R.id.setting_about_us_tv:
                launchActivity(AboutUsActivity.class);
                break;
            case R.id.setting_update_tv://软件更新
                // Starts the update check through the updater created in initContent.
                updater.checkUpdate(true);
                break;
            case R.id.setting_feedback_tv:
                launchActivity(FeedbackActivity.class);
                break;
            case R.id.setting_help_tv:
                Intent intent = new Intent();
                // The "help" keyword selects the help page in WebViewActivity.
                intent.putExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_KEYWORD", "help");
                intent.putExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_NAME",
                        getResources().getString(R.string.setting_help));
                launchActivityForResult(WebViewActivity.class, intent, 0);
                break;
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_setting));
        rhythmView.setVisibility(View.GONE);
        // Must be created before onDestroy calls cancel on it.
        updater = new UpdateUtils(this);
        setupLogoutDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any update work still running once the activity is destroyed.
        updater.cancel();
    }

}
