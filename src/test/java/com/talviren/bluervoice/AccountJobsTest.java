/*
 * Drives the whole app under Robolectric, acting as a person would. Each test types into fields,
 * taps views after a pause, picks from popups and dialogs, and then waits on a toast or on the
 * activity at the top. What the app sent to the server is read back through the test's own HTTP
 * helpers, post and get, so no check relies on the app's code. The @After method restores the QQ
 * sign-in user and the server version after every test. Each wait polls for at most ten seconds of
 * wall-clock time, and when it runs out it fails with the last toast in its message.
 */
package com.talviren.bluervoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.talviren.bluervoice.intercom.IntercomFragment;
import com.talviren.bluervoice.listen.album.AlbumDetailActivity;
import com.talviren.bluervoice.login.ForgotPwdActivity;
import com.talviren.bluervoice.login.GuideActivity;
import com.talviren.bluervoice.login.LoginActivity;
import com.talviren.bluervoice.login.PerfectInfoActivity;
import com.talviren.bluervoice.login.RegisterActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.setting.SettingActivity;
import com.talviren.bluervoice.music_service.KeepLiveActivity;
import com.talviren.bluervoice.webview.WebViewActivity;
import com.talviren.httplib.http.HttpController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

/**
 * Account and shell jobs: start and guide, log in, register and the profile, password reset,
 * QQ/WeChat sign-in, log out and login timeout, update, push, web pages and keep-alive, from the app's
 * start against the server stand-in.
 */
public class AccountJobsTest extends AppTestBase {

    /** A 1x1 PNG: the picture a person picks from the gallery. */
    private static final byte[] PICTURE = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    /** A person's pause between two taps (xUtils drops a click that follows another within 300 ms). */
    private static final long TAP_PAUSE = 350;

    /**
     * JUnit runs this after each test, whether it passed or failed. It resets the QQ user the
     * sign-in test sets and the version the update test raises to 2, so the version-check test
     * sees 1 and "1.0" again.
     */
    @After
    public void putBackTheOutsideWorld() {
        ShareSDK.setSignedInUser(QQ.NAME, null, null, null, null);
        server().setVersion(1, "1.0");
    }

    @Test
    public void startLeadsThroughTheGuideToLoginAndMainAndOpensADeepLinkedAlbum() {
        host.launch();
        // The activity returned after 1700 ms must already be the guide, so any change to the
        // start delay before the guide shows has to keep within this time.
        Activity guide = host.run(1700);
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // The call jumps straight to the last page without animation (false). host.run(0) then
        // lets the pager lay out that page before its children are scanned.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        host.run(0);
        // The loop clicks each child page that has a click listener, which reaches the clickable
        // last page without needing to know its view id.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        Activity login = host.run(0);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.phone_et, PHONE);
        type(login, R.id.pwd_et, PASSWORD);
        tap(login, R.id.login_confirm_iv);
        host.runUntil(MainActivity.class);

        // a link to an album, opened while the user is logged in: the splash goes straight on to main
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bluervoice://album?albumId=1"));
        ResolveInfo target = app().getPackageManager().resolveActivity(link, 0);
        // Pinning the intent to the resolved class makes host.launch open that exact activity.
        link.setClassName(app(), target.activityInfo.name);
        host.launch(link);
        AlbumDetailActivity album = host.runUntil(AlbumDetailActivity.class);
        // The title is written only after the album's reply from the server has been applied, so
        // the test waits for it instead of reading it at once.
        await(() -> "经典儿歌精选".equals(text(album, R.id.album_title_tv)));
    }

    @Test
    public void loginRefusesAMalformedPhoneAndAWrongPasswordThenEnters() {
        Activity login = startPastGuide();
        // The number has eleven digits but starts with 2. The toast awaited next is the app's own
        // string resource, not a message from the server.
        type(login, R.id.phone_et, "23800000001");
        type(login, R.id.pwd_et, PASSWORD);
        tap(login, R.id.login_confirm_iv);
        awaitToast(app().getString(R.string.find_pwd_input_right_phone_tip));

        type(login, R.id.phone_et, PHONE);
        type(login, R.id.pwd_et, "87654321");
        tap(login, R.id.login_confirm_iv);
        awaitToast("密码错误");
        // assertSame shows that no new screen replaced the login screen after the wrong password
        // was refused.
        assertSame(login, host.top());

        type(login, R.id.pwd_et, PASSWORD);
        tap(login, R.id.login_confirm_iv);
        MainActivity main = host.runUntil(MainActivity.class);
        click(main, R.id.tab_mine_rb);
        assertEquals("小蓝", text(main, R.id.mine_nick_name_tv));
    }

    @Test
    public void registerWithACodeThenCompleteTheProfile() throws Exception {
        String phone = "13900000011";
        Activity register = openRegister(startPastGuide(), phone);
        // lastCode reads the code the server issued for this phone, so no SMS has to arrive.
        type(register, R.id.code_et, server().lastCode(phone));
        type(register, R.id.pwd_et, PASSWORD);
        tap(register, R.id.regist_confirm_iv);
        PerfectInfoActivity perfect = host.runUntil(PerfectInfoActivity.class);

        // the avatar: from the gallery, then cropped (the two outside screens answer as Android's would)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(perfect, R.id.head_img_iv);
        popupView(R.id.upload_by_gallery).performClick();
        File picked = write(new File(app().getCacheDir(), "picked.png"), PICTURE);
        // The order is fixed: the first activity started for a result must be the ACTION_PICK, and
        // receiveResult hands the picked file's Uri to the app's onActivityResult.
        ShadowActivity.IntentForResult pick = shadowOf(perfect).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(perfect).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop is requested only after the pick result arrives, which is why it is read
        // second.
        ShadowActivity.IntentForResult crop = shadowOf(perfect).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app names the crop's output file in EXTRA_OUTPUT. The test writes the picture there
        // itself and answers with null data, so the app must read the file it named rather than
        // anything from the result intent.
        write(new File(cropped.getPath()), PICTURE);
        shadowOf(perfect).receiveResult(crop.intent, Activity.RESULT_OK, null);

        type(perfect, R.id.nickname_tv, "豆豆");
        tap(perfect, R.id.gender_tv);
        // The female choice is clicked 350 ms after the tap that opened the popup, since a click
        // within 300 ms of the previous one would be lost.
        host.run(TAP_PAUSE);
        popupView(R.id.sex_female_btn).performClick();
        assertEquals(app().getString(R.string.sex_female), text(perfect, R.id.gender_tv));
        tap(perfect, R.id.birth_tv);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2015, 5, 1) means June 1st, which the field shows as
        // "2015-06-01".
        picker.updateDate(2015, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(0);
        assertEquals("2015-06-01", text(perfect, R.id.birth_tv));
        tap(perfect, R.id.perfect_save_cv);

        MainActivity main = host.runUntil(MainActivity.class);
        click(main, R.id.tab_mine_rb);
        assertEquals("豆豆", text(main, R.id.mine_nick_name_tv));
        // The profile is read back straight from the server with the new token. Female is stored
        // as "0", and fetching headImgUrl returns the exact bytes of the cropped picture, which
        // proves the upload was byte for byte.
        JsonObject user = post("/app/user/info", "token", UserManager.getInstance().getToken()).getAsJsonObject("userInfo");
        assertEquals(phone, user.get("phone").getAsString());
        assertEquals("0", user.get("gender").getAsString());
        assertEquals("2015-06-01", user.get("birthday").getAsString());
        assertArrayEquals(PICTURE, get(user.get("headImgUrl").getAsString()));
    }

    @Test
    public void registerRefusesAWrongCodeAndTheProfileCanBeSkipped() throws Exception {
        String phone = "13900000012";
        Activity register = openRegister(startPastGuide(), phone);
        String code = server().lastCode(phone);
        // The chosen code is sure to differ from the real one: "111111", unless that happens to be
        // the real code, in which case "222222".
        type(register, R.id.code_et, "111111".equals(code) ? "222222" : "111111");
        type(register, R.id.pwd_et, PASSWORD);
        tap(register, R.id.regist_confirm_iv);
        awaitToast(app().getString(R.string.regist_failure));
        // awaitToast compares only the latest toast, while showedToast searches every toast shown
        // so far. That is how both the app's failure text and the server's message are checked.
        assertTrue(ShadowToast.showedToast("验证码错误"));
        assertSame(register, host.top());

        // The password typed earlier is still in place, so only the code has to be corrected.
        type(register, R.id.code_et, code);
        tap(register, R.id.regist_confirm_iv);
        // Tapping add_iv on the profile screen leaves it without saving anything, and the app goes
        // on to main.
        tap(host.runUntil(PerfectInfoActivity.class), R.id.add_iv);
        MainActivity main = host.runUntil(MainActivity.class);
        click(main, R.id.tab_mine_rb);
        assertNotNull(UserManager.getInstance().getToken());
        // reCode "0" shows that the server accepts the new token, so registration alone started a
        // live session.
        assertEquals("0", post("/app/user/info", "token", UserManager.getInstance().getToken()).get("reCode").getAsString());
    }

    @Test
    public void aNumberOfTheNewerRangesGetsItsRegisterCode() {
        // A number starting with 199 has to get past the app's phone check; a code recorded for it
        // proves the request was sent.
        openRegister(startPastGuide(), "19900000013");
        assertNotNull(server().lastCode("19900000013"));
    }

    @Test
    public void aForgottenPasswordIsResetWithACodeAndTheNewOneLogsIn() {
        String phone = "13800000002";
        Activity login = startPastGuide();
        Activity forgot = tap(login, R.id.forgot_password_tv);
        assertTrue(forgot instanceof ForgotPwdActivity);
        type(forgot, R.id.phone_et, phone);
        tap(forgot, R.id.get_code_tv);
        // Waiting for the code button to be disabled ensures the server has issued the code before
        // lastCode reads it.
        await(() -> !forgot.findViewById(R.id.get_code_tv).isEnabled());
        type(forgot, R.id.code_et, server().lastCode(phone));
        type(forgot, R.id.pwd_et, "abcd1234");
        tap(forgot, R.id.confirm_cv);
        // assertSame shows that the reset finishes the forgot-password screen and returns to the
        // same login instance rather than opening a new one.
        assertSame(login, host.runUntil(LoginActivity.class));
        awaitToast(app().getString(R.string.login_find_pwd_success));

        type(login, R.id.phone_et, phone);
        type(login, R.id.pwd_et, PASSWORD);
        tap(login, R.id.login_confirm_iv);
        awaitToast("密码错误");
        type(login, R.id.pwd_et, "abcd1234");
        tap(login, R.id.login_confirm_iv);
        host.runUntil(MainActivity.class);
    }

    @Test
    public void weChatSignInFailsWithoutAUserAndANewQqUserBindsAPhone() throws Exception {
        Activity login = startPastGuide();
        // No WeChat user is signed in, so authorization fails and the login screen stays on top.
        tap(login, R.id.wechat_login_iv);
        awaitToast(app().getString(R.string.auth_hint_failure));
        assertSame(login, host.top());

        // A QQ user the server has not seen before. The avatar URL points at a file the server
        // already holds.
        ShareSDK.setSignedInUser(QQ.NAME, "qq-openid-7", "QQ豆豆", server().baseUrl() + "/files/seed-head.png", "f");
        tap(login, R.id.qq_login_iv);
        RegisterActivity bind = host.runUntil(RegisterActivity.class);
        // The bind mode is told apart from plain registration only by this title, because both run
        // in RegisterActivity.
        assertEquals(app().getString(R.string.login_bind_phone_title), text(bind, R.id.title_tv));
        String phone = "13900000014";
        openRegister(bind, phone);
        type(bind, R.id.code_et, server().lastCode(phone));
        type(bind, R.id.pwd_et, PASSWORD);
        tap(bind, R.id.regist_confirm_iv);

        MainActivity main = host.runUntil(MainActivity.class);
        click(main, R.id.tab_mine_rb);
        // The nickname shown comes from the QQ profile, not from the phone registration.
        assertEquals("QQ豆豆", text(main, R.id.mine_nick_name_tv));
        // The server records the QQ binding with thirdType "1".
        JsonObject linked = post("/app/user/third/list", "token", UserManager.getInstance().getToken())
                .getAsJsonArray("userThirdList").get(0).getAsJsonObject();
        assertEquals("1", linked.get("thirdType").getAsString());
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndShowsLogin() throws Exception {
        MainActivity main = logIn();
        String token = UserManager.getInstance().getToken();
        click(main, R.id.tab_mine_rb);
        Activity settings = tap(main, R.id.mine_setting_cdv);
        assertTrue(settings instanceof SettingActivity);
        tap(settings, R.id.logout_cdv);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();

        host.runUntil(LoginActivity.class);
        // Both activities under the login screen are finishing, so the logout clears the whole
        // stack, not just the settings screen.
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertNull(UserManager.getInstance().getUserInfo());
        // The old token now gets TOKEN_EXPIRED_CODE, which shows the session ended on the server
        // and not only in the app's memory.
        assertEquals(HttpController.TOKEN_EXPIRED_CODE, post("/app/user/info", "token", token).get("reCode").getAsString());
    }

    @Test
    public void anExpiredTokenSendsEveryScreenBackToLogin() throws Exception {
        MainActivity main = logIn();
        // the session ends on the server (as a logout elsewhere would end it)
        post("/app/user/clientId/remove", "token", UserManager.getInstance().getToken());
        // Switching to the mine tab is the step that makes the app contact the server with the
        // dead token; the expired reply then sends it to login.
        click(main, R.id.tab_mine_rb);
        host.runUntil(LoginActivity.class);
        assertTrue(main.isFinishing());
        awaitToast("登录已失效，请重新登录");
        assertNull(UserManager.getInstance().getUserInfo());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // The server now offers version 2 named "2.0", and @After sets it back.
        server().setVersion(2, "2.0");
        // the host's part: a mounted card, and a downloaded package named and signed as the app is
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(app().getCacheDir(), "update.apk");
        Signature signature = new Signature("0a0b0c");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app().getPackageName();
        archive.signatures = new Signature[]{signature};
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        // The archive info answers only for this exact path, so the app has to save the download
        // as cache/update.apk for the lookup to find it.
        packages.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // The same Signature is placed on the installed package and on the archive, so their
        // signatures match.
        packages.getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[]{signature};

        logIn();
        await(() -> shownDialog("发现新版本") != null);
        // The dialog is found by its title text, and its texts must include the new version name.
        AlertDialog offer = (AlertDialog) shownDialog("发现新版本");
        assertTrue(texts(offer.getWindow().getDecorView()).toString().contains("版本：2.0"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The installer belongs to another app, so the app's request reaches no activity here and
        // is only caught as a started intent.
        Intent install = awaitOutsideActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the package stays in the app's own cache, which no other app can write
        assertTrue(install.getData().toString().endsWith("/cache/update.apk"));
        awaitToast(app().getString(R.string.version_download_success));
        // Removing "/app" from the base URL turns a base ending in /app into the server root, and
        // /files/app.apk is added to that. The saved file must match it byte for byte.
        assertArrayEquals(get(server().baseUrl().replace("/app", "") + "/files/app.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theSameVersionIsNotOfferedAndSettingsSaysItIsCurrent() {
        MainActivity main = logIn();
        // The 500 ms give the version check made at start time a chance to answer, so an offer
        // dialog would already be up by the time of the assertion.
        host.run(500);
        click(main, R.id.tab_mine_rb);
        Activity settings = tap(main, R.id.mine_setting_cdv);
        tap(settings, R.id.setting_update_tv);
        host.run(800);
        assertNull(shownDialog("发现新版本"));
        assertSame(settings, host.top());
        assertEquals("已是最新版本", latestToast());
    }

    @Test
    public void pushRegistersTheClientIdAndAGroupMessageLeadsToTheIntercomTab() throws Exception {
        MainActivity main = logIn();
        // The client id is handed over as the push SDK would hand it; the wait passes only once
        // the app has sent it to the server for PHONE's account.
        PushManager.getInstance().deliverClientId("cid-accounts-1");
        await(() -> "cid-accounts-1".equals(server().clientId(PHONE)));

        // groupId 701 becomes the notification id, which is why getNotification(701) finds it
        // below.
        PushManager.getInstance().deliverMessage("{\"groupId\":701,\"title\":\"小蓝的家庭群\",\"content\":\"新的语音消息\"}");
        host.run(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.unread_msg_iv).getVisibility());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(701);
        assertEquals("小蓝的家庭群", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Tapping the notification switches main to the intercom tab. Exactly one IntercomFragment
        // may exist and it must be visible, and opening the tab clears the unread dot.
        tapNotification(shown);
        assertTrue(((RadioButton) main.findViewById(R.id.tab_intercom_rb)).isChecked());
        int intercoms = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IntercomFragment) {
                intercoms++;
                assertTrue(f.isVisible());
            }
        }
        assertEquals(1, intercoms);
        assertEquals(View.GONE, main.findViewById(R.id.unread_msg_iv).getVisibility());
    }

    @Test
    public void webPagesShowTheTextOfTheirKeyword() {
        Activity login = startPastGuide();
        Activity register = tap(login, R.id.quick_register_tv);
        Activity agreement = tap(register, R.id.user_agreement_tv);
        assertTrue(agreement instanceof WebViewActivity);
        assertEquals(app().getString(R.string.regist_user_agreement_title), text(agreement, R.id.title_tv));
        await(() -> loadedHtml(agreement) != null);
        // The page's HTML must contain the text the server keeps for that page.
        assertTrue(loadedHtml(agreement).contains("示例隐私政策"));
        // The first back press closes the agreement and the second closes register, which leaves
        // login on top for typing.
        host.back();
        host.back();

        type(login, R.id.phone_et, PHONE);
        type(login, R.id.pwd_et, PASSWORD);
        tap(login, R.id.login_confirm_iv);
        MainActivity main = host.runUntil(MainActivity.class);
        click(main, R.id.tab_mine_rb);
        Activity settings = tap(main, R.id.mine_setting_cdv);
        Activity help = tap(settings, R.id.setting_help_tv);
        assertEquals(app().getString(R.string.setting_help), text(help, R.id.title_tv));
        await(() -> loadedHtml(help) != null);
        assertTrue(loadedHtml(help).contains("如何使用蓝声"));
    }

    @Test
    public void screenOffOpensKeepLiveUntilTheScreenIsBack() {
        MainActivity main = logIn();
        // The screen-off broadcast must put KeepLiveActivity on top. The screen-on broadcast must
        // close it and bring back the same main instance.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(host.run(0) instanceof KeepLiveActivity);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertSame(main, host.run(0));
    }

    // ---- steps ----

    /** On the register (or bind) screen: types the phone and asks for a code, until the code button counts down. */
    private Activity openRegister(Activity from, String phone) {
        // On the bind screen the app is already on RegisterActivity, so no tap is needed; from
        // anywhere else quick_register_tv opens it.
        Activity register = from instanceof RegisterActivity ? from : tap(from, R.id.quick_register_tv);
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.phone_et, phone);
        tap(register, R.id.get_code_tv);
        // The disabled button marks the start of the countdown, so a code exists when the caller
        // reads it.
        await(() -> !register.findViewById(R.id.get_code_tv).isEnabled());
        return register;
    }

    /** A person's tap: after a pause, as xUtils drops a click that follows another within 300 ms. */
    private Activity tap(Activity activity, int id) {
        // Every tap waits 350 ms first, so two taps in a row are never closer together than 300
        // ms.
        host.run(TAP_PAUSE);
        return click(activity, id);
    }

    /** Runs the app until the condition holds, for at most ten seconds. */
    private void await(BooleanSupplier condition) {
        // The limit counts wall-clock time, so work on background threads, such as the toasts
        // posted from another thread, keeps running while host.run advances the app 20 ms per
        // round.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain; top " + host.top() + ", toast " + latestToast());
            }
            host.run(20);
        }
    }

    /** Runs the app until this toast shows (ToastUtil shows its toasts from another thread). */
    private void awaitToast(String text) {
        // Only the latest toast is compared, so this has to be called before any later toast could
        // replace the one expected.
        await(() -> text.equals(latestToast()));
    }

    /** Runs the main looper (not opening anything) until the app starts an activity of another app; returns its intent. */
    private Intent awaitOutsideActivity() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each round idles the main looper 20 ms and then sleeps 10 ms of real time, which
            // lets a background download make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // peek leaves the intent queued; once it is found, get removes it, so a later call
            // will not see it again.
            ShadowActivity.IntentForResult next = shadowOf(host.top()).peekNextStartedActivityForResult();
            if (next != null) {
                // A null component means an implicit intent, meant for another app, rather than
                // one of the app's own screens.
                assertNull("expected another app's activity", next.intent.getComponent());
                return shadowOf(host.top()).getNextStartedActivityForResult().intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started; toast " + latestToast());
    }

    /** Taps a notification: Android hands its intent to the activity on top when the manifest launches it singleTop. */
    private void tapNotification(Notification notification) throws Exception {
        // Two things are checked before the intent is delivered: the manifest must launch the
        // target singleTop, and that class must be on top. Only then is the intent handed to
        // onNewIntent, which is protected in Activity and so has to be called by reflection.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        Activity top = host.top();
        assertEquals(info.name, top.getClass().getName());
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(top, intent);
        // host.run(0) lets the work posted by onNewIntent run before the caller makes its
        // assertions.
        host.run(0);
    }

    /** A view of the popup shown last. */
    private static View popupView(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup shown last must still be showing, so a click on one that has already closed
        // fails here.
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /** The HTML the activity's web view was given, or null. */
    private static String loadedHtml(Activity activity) {
        WebView webView = activity.findViewById(R.id.webview);
        // The result is non-null only after a call to loadDataWithBaseURL; a page loaded with
        // loadUrl would not count.
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The dialog showing now whose texts include this one, or null. */
    private static Dialog shownDialog(String text) {
        // getShownDialogs also returns dialogs that have since been dismissed, which is why each
        // one is checked with isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Collects texts depth-first, parent before children, including buttons, since Button extends
     * TextView.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static File write(File file, byte[] data) throws IOException {
        // The parent directories are created first, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Posts a form to the stand-in, as another client would, and returns its reply. */
    private static JsonObject post(String path, String... pairs) throws IOException {
        StringBuilder form = new StringBuilder();
        // The arguments must come as name-value pairs, so an odd count throws on pairs[i + 1]. For
        // example, ("token", "a b") gives "token=a+b".
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        // Writing a body makes HttpURLConnection send a POST instead of a GET.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The reply must be a JSON object, or getAsJsonObject throws.
        return JsonParser.parseString(new String(read(c), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection c) throws IOException {
        // getInputStream throws an IOException for an error status, so a failed request ends the
        // test instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }
}
