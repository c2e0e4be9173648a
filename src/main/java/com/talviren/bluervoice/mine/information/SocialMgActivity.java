/*
 * Lets the signed-in user link a QQ or WeChat account and shows which ones are already linked. On
 * start, loadThirdAccounts fetches the user's linked accounts, and refreshBindState marks each
 * known type as bound and shows its name. Tapping an unbound row records the chosen ThirdType and
 * starts third-party authorization. authCallback parses the returned profile into an OtherAccount
 * and passes it through handler to bindThirdAccount, which posts it to the server. The qqBound and
 * wechatBound flags, shared by these paths, stop a second authorization once a type is linked.
 */
package com.talviren.bluervoice.mine.information;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.http.util.LoadingManager;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserThirdDto;
import com.talviren.httplib.own.response.UserThirdListResponse;
import com.talviren.httplib.own.type.ThirdType;
import com.talviren.sharelib.Auth;
import com.talviren.sharelib.AuthCallback;
import com.talviren.sharelib.OtherAccount;
import com.talviren.sharelib.ParseOtherUser;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_social_mg)
public class SocialMgActivity extends BaseActivity {

    @ViewInject(R.id.bind_qq_tv)
    private TextView bindQqTv;
    @ViewInject(R.id.bind_wechat_tv)
    private TextView bindWechatTv;

    private Auth auth;
    private LoadingManager loadingManager;
    private boolean qqBound;
    private boolean wechatBound;

    /**
     * Set by onBindEvent just before authorization starts and read by bindThirdAccount when the
     * result arrives, so it names the platform whose login is in progress.
     */
    private ThirdType thirdType;

    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper.
     * onComplete goes through it rather than calling bindThirdAccount directly, so the binding
     * request and the later view updates run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            OtherAccount account = (OtherAccount) msg.obj;
            Log.d(getClass().getCanonicalName(), "handleMessage: account=" + account);
            bindThirdAccount(account);
            return false;
        }
    });

    private AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onStart() {
            // The dialog shown here is closed in onFinish, or in onResume if it is still showing
            // when the activity comes back to the front.
            getLoadingManager().show((CharSequence) getString(R.string.auth_hint_doing));
        }

        @Override
        public void onCancel(Platform platform, int i) {
            showToastResource(R.string.auth_hint_cancel);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            throwable.printStackTrace();
            showToastResource(R.string.auth_hint_failure);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> map) {
            try {
                // Builds the account from the platform name, its stored user id and the profile
                // map. If parsing throws, the exception is only printed and no binding happens.
                OtherAccount account = ParseOtherUser.parse(platform.getName(), platform.getDb().getUserId(), map);
                Message message = new Message();
                message.obj = account;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            getLoadingManager().dismiss();
        }
    };

    private void bindThirdAccount(final OtherAccount account) {

        // Returns without sending anything when checkLogin reports no login.
        if (!UserManager.getInstance().checkLogin(this)) return;

        // Copied to a local because a later tap can reassign thirdType before this request
        // answers.
        final ThirdType boundType = thirdType;
        HttpHelper.getUserRequest().bindThird(account.getUserId(), boundType, account.getUnionId(),
                account.getUserName(), account.getHeadImg(), account.getGender(), UserManager.getInstance().getToken(),
                new ResultCallback<BaseResponse>(this) {

                    @Override
                    public void onResultSuccess(BaseResponse response) {

                        // Uses the thirdType sent with the request; a type other than
                        // QQ or WeChat updates nothing.
                        if (ThirdType.QQ.equals(boundType)) {

                            qqBound = true;
                            bindQqTv.setText(account.getUserName());
                        } else if (ThirdType.WECHAT.equals(boundType)) {

                            wechatBound = true;
                            bindWechatTv.setText(account.getUserName());
                        }
                    }
                });
    }

    /**
     * A null or empty list leaves both flags and labels untouched. Entries of other types are
     * ignored, and if a type appears twice, the last entry's name is shown.
     */
    private void refreshBindState(List<UserThirdDto> list) {
        if (null != list && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                UserThirdDto dto = list.get(i);
                if (ThirdType.QQ.getValue().equals(dto.getThirdType())) {
                    qqBound = true;
                    bindQqTv.setText(dto.getThirdName());
                } else if (ThirdType.WECHAT.getValue().equals(dto.getThirdType())) {
                    wechatBound = true;
                    bindWechatTv.setText(dto.getThirdName());
                }
            }
        }
    }

    @Event({R.id.bind_qq_tv, R.id.bind_wechat_tv})
    private void onBindEvent(View view) {

        switch (view.getId()) {
            case R.id.bind_qq_tv:

                // A row already bound does nothing when tapped, so a linked account cannot be
                // authorized again from here.
                if (!qqBound) {
                    thirdType = ThirdType.QQ;
                    getAuth().authQq(authCallback);
                }
                break;
            case R.id.bind_wechat_tv:

                if (!wechatBound) {
                    thirdType = ThirdType.WECHAT;
                    getAuth().authWechat(authCallback);
                }
                break;
        }
    }

    private void loadThirdAccounts() {
        if (!UserManager.getInstance().checkLogin(SocialMgActivity.this)) return;

        HttpHelper.getUserRequest().getThirdList(UserManager.getInstance().getToken(), new ResultCallback<UserThirdListResponse>(this) {
            @Override
            public void onResultSuccess(UserThirdListResponse response) {
                refreshBindState(response.getUserThirdList());
            }
        });
    }

    @Override
    public void initContent() {

        titleView.setText(getResources().getString(R.string.mine_social_account_manager));
        loadThirdAccounts();
    }

    /**
     * Both getters create their object on the first call and reuse it afterwards.
     */
    public Auth getAuth() {

        if (auth == null) auth = new Auth(this);
        return auth;
    }

    public LoadingManager getLoadingManager() {

        if (loadingManager == null) {
            loadingManager = new LoadingManager(this);
            loadingManager.setCancelable(true);
        }
        return loadingManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a dialog that already exists is dismissed; getLoadingManager is not called here, so
        // no dialog is created just to close it.
        if (loadingManager != null) loadingManager.dismiss();
    }
}
