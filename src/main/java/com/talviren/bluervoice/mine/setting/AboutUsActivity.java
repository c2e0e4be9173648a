/*
 * Shows the about page: the launcher icon, the app's version name, and a contact phone and email
 * fetched from the server. Tapping the privacy entry opens WebViewActivity with the "privacy"
 * keyword. Tapping the app store entry opens this package's market listing. initContent fills
 * everything that needs no network and then calls loadAboutInfo.
 */
package com.talviren.bluervoice.mine.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.webview.WebViewActivity;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.response.AboutResponse;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.app_launcher_iv)
    ImageView appLauncherView;

    @ViewInject(R.id.version_tv)
    TextView versionText;

    @ViewInject(R.id.phone_tv)
    TextView phoneText;

    @ViewInject(R.id.email_tv)
    TextView emailText;

    /**
     * 读取版本号
     */
    private String getVersionName() {
        // Looks up this app's own package. If the lookup throws NameNotFoundException, the trace
        // is printed and info stays null.
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null info gives an empty string, so the version text is then formatted with "" instead
        // of failing.
        return (info == null) ? "" : info.versionName;
    }

    /**
     * 读取联系方式
     */
    private void loadAboutInfo() {
        // Contact details are requested only when checkLogin passes; otherwise both fields keep
        // their layout defaults.
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getOtherRequest().getAboutInfo(new ResultCallback<AboutResponse>(this) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(AboutResponse response) {
                    super.onResultSuccess(response);
                    String email = response.getEmail();
                    String phone = response.getPhone();
                    // The phone and email are shown exactly as the server returns them.
                    phoneText.setText(phone);
                    emailText.setText(email);
                }
            });
        }
    }

    @Event({R.id.privacy_tv, R.id.app_store_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.privacy_tv:
                Intent intent = new Intent();
                // The keyword and display name extras tell WebViewActivity which page to show and
                // what title to give it.
                intent.putExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_KEYWORD", "privacy");
                intent.putExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_NAME",
                        getResources().getString(R.string.regist_user_agreement_title));
                launchActivityForResult(WebViewActivity.class, intent, 0);
                break;
            case R.id.app_store_tv:
                // Builds a market: URI from this app's package name, so the store opens this app's
                // own listing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intentTowebsite = new Intent(Intent.ACTION_VIEW,uri);
                intentTowebsite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no installed app handles market: URIs, startActivity throws. The exception is
                // caught and printed, so the tap does nothing instead of crashing.
                try {
                    startActivity(intentTowebsite);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void initContent() {
        ImageHelper.getInstance().displayResource(this, R.mipmap.ic_app_launcher, appLauncherView);
        titleView.setText(getResources().getString(R.string.setting_about_us));
        rhythmView.setVisibility(View.GONE);
        // The version name is filled into the setting_version string resource.
        versionText.setText(getResources().getString(R.string.setting_version, getVersionName()));
        loadAboutInfo();
    }
}
