/*
 * Drives the Mine tab's user journeys end to end under Robolectric. Each test logs in through the
 * base class helpers, taps views by id or by their shown text, lets the shared host advance its
 * clock, and then checks screens, toasts and UserManager state against what the local server
 * holds. The @Before step fixes track length and frame pacing so playback and animations settle
 * while the clock runs. The @After step clears the QQ sign-in and restarts the server, so every
 * test begins from the server's seed data. Small helpers find views by text, drive popups, post
 * forms straight to the server and read WheelView fields by reflection.
 */
package com.talviren.bluervoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talviren.bluervoice.home.audio.AudioDetailActivity;
import com.talviren.bluervoice.home.coup.CoupDetailActivity;
import com.talviren.bluervoice.home.radio.RadioDetailActivity;
import com.talviren.bluervoice.home.video.VideoDetailActivity;
import com.talviren.bluervoice.listen.album.AlbumDetailActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.login.LoginActivity;
import com.talviren.bluervoice.manager.MusicManager;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.baby.BabyActivity;
import com.talviren.bluervoice.mine.collection.CollectActivity;
import com.talviren.bluervoice.mine.information.BindPhoneActivity;
import com.talviren.bluervoice.mine.information.ModifyPwdActivity;
import com.talviren.bluervoice.mine.information.PersonalInfoActivity;
import com.talviren.bluervoice.mine.information.SocialMgActivity;
import com.talviren.bluervoice.mine.information.VerifyOldPhoneActivity;
import com.talviren.bluervoice.mine.listened.ListenedActivity;
import com.talviren.bluervoice.mine.message.MessageActitivy;
import com.talviren.bluervoice.mine.message.MessageDetailActivity;
import com.talviren.bluervoice.mine.payment.PaymentDetailActivity;
import com.talviren.bluervoice.mine.radio.ApplyActivity;
import com.talviren.bluervoice.mine.radio.RadioActivity;
import com.talviren.bluervoice.mine.setting.AboutUsActivity;
import com.talviren.bluervoice.mine.setting.FeedbackActivity;
import com.talviren.bluervoice.mine.setting.SettingActivity;
import com.talviren.bluervoice.mine.subscribe.SubscribeActivity;
import com.talviren.bluervoice.push.PushActivity;
import com.talviren.bluervoice.taegyo.detection.DetectResultActivity;
import com.talviren.bluervoice.taegyo.detection.DetectionActivity;
import com.talviren.bluervoice.taegyo.setting.DueDateActivity;
import com.talviren.bluervoice.view.wheelview.WheelView;
import com.talviren.bluervoice.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

/**
 * The Mine tab's jobs, from the app's start against the server stand-in.
 */
public class MineJobsTest extends AppTestBase {

    /**
     * The host's part: each track the app plays is a minute long and ready at once, and frames
     * come every 16 ms of the clock, so the rhythm icon's animation can't hold the looper.
     */
    @Before
    public void tracksPlay() {
        // Every data source reports a 60000 ms duration with no preparation delay, so a track is
        // prepared without the clock having to move first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With the choreographer paused, frame callbacks wait for the looper clock. The 16 ms
        // delay spaces them one per 16 ms of host time, so a repeating animation never drains in a
        // single step.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Each test changes the user (profile, phone, password, lists): the next one starts from the seed. */
    @After
    public void freshServer() throws Exception {
        // Null fields mean no QQ user is signed in, which the social-account test relies on when
        // its first bind attempt must fail.
        ShareSDK.setSignedInUser(QQ.NAME, null, null, null, null);
        AppHost.stopServer();
        AppHost.startServer(0);
    }

    /** Logs in and opens the Mine tab. */
    private MainActivity mine() {
        MainActivity main = logIn();
        click(main, R.id.tab_mine_rb);
        // Gives the Mine fragment 500 ms of clock to load the user and counts from the server
        // before any assertion reads them.
        host.run(500);
        return main;
    }

    /** Taps a view of the popup window shown last. */
    private void popupTap(int id) {
        // Precondition: a popup must already have been shown, because the lookup goes through the
        // application's latest popup window and then its content view.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    /**
     * Clicks the view with this id on the given screen and returns the first activity of the
     * wanted type that reaches the top while the host runs.
     */
    private <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        return host.runUntil(type);
    }

    /** Shows the Mine tab again after another tab, as a person switching tabs. */
    private void backToMine(MainActivity main) {
        // Leaving for the home tab and coming back makes the Mine page show again and reload. This
        // is how a change made only on the server, such as an approved radio, reaches the page.
        click(main, R.id.tab_home_rb);
        click(main, R.id.tab_mine_rb);
        host.run(500);
    }

    /** Logs out from the settings and logs in again on the login screen the app shows. */
    private MainActivity logOutAndIn(MainActivity main, String phone, String password) {
        Activity setting = open(main, R.id.mine_setting_cdv, SettingActivity.class);
        click(setting, R.id.logout_cdv);
        // The logout asks for confirmation in a dialog, so its confirm view is tapped directly on
        // the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        Activity login = host.runUntil(LoginActivity.class);
        type(login, R.id.phone_et, phone);
        type(login, R.id.pwd_et, password);
        click(login, R.id.login_confirm_iv);
        // The password or phone change is proven when these credentials bring the main screen
        // back.
        return host.runUntil(MainActivity.class);
    }

    /** Taps what shows this text: a list row (its item), or the nearest view that takes taps. */
    private Activity tapShown(Activity activity, String shown) {
        // Polls for up to 5000 ms in 100 ms steps, which is at most 50 tries. The clock only
        // advances on a miss, so text that is already shown costs no time.
        View view = null;
        for (int waited = 0; view == null && waited < 5000; waited += 100) {
            view = find(activity.getWindow().getDecorView(), shown);
            if (view == null) {
                host.run(100);
            }
        }
        if (view == null) {
            // The failure lists every visible text on the screen, which shows what was there
            // instead.
            throw new AssertionError(shown + " not on " + activity + ": " + AppHost.visibleTexts(activity));
        }
        // Walks from the matching text up through its ancestors. At each level, a list parent is
        // checked before a click listener, because list rows usually react through the list's item
        // listener rather than their own.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The row's position and item id are taken from the list itself, so the item
                // listener receives the same values as a real tap.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return host.run(0);
            }
            if (v.hasOnClickListeners()) {
                return click(v);
            }
        }
        throw new AssertionError(shown + " takes no tap");
    }

    /**
     * After the new screen is on top, 600 more ms let it load its data before the caller reads it.
     */
    private <T extends Activity> T openShown(Activity from, String shown, Class<T> type) {
        tapShown(from, shown);
        T opened = host.runUntil(type);
        host.run(600);
        return opened;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose trimmed text equals
     * the wanted text exactly. isShown is false for a view or any hidden ancestor, so whole hidden
     * subtrees are skipped.
     */
    private static View find(View view, String shown) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && shown.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Exact membership in the visible-text list, so a text that only contains the wanted words
     * does not count.
     */
    private static boolean shows(Activity activity, String text) {
        return AppHost.visibleTexts(activity).contains(text);
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so an icon can be compared
     * with an R.mipmap constant.
     */
    private static int iconOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // ---- 1. the Mine page ----

    @Test
    public void theMinePageShowsTheUserAndTheHostBadgeByRadioStatus() {
        MainActivity main = mine();
        assertEquals("小蓝", text(main, R.id.mine_nick_name_tv));
        assertEquals(R.mipmap.mine_sex_male_icon, iconOf(main, R.id.mine_sex_iv));
        assertEquals("0", text(main, R.id.subscribe_tv));
        // Before any application, the radio status badge is hidden.
        assertFalse(main.findViewById(R.id.radio_status_tv).isShown());

        Activity apply = open(main, R.id.mine_radio_rlt, ApplyActivity.class);
        type(apply, R.id.apply_name_et, "蓝小蓝");
        type(apply, R.id.phone_et, PHONE);
        type(apply, R.id.idcard_et, "110101199001011234");
        type(apply, R.id.occupation_et, "老师");
        type(apply, R.id.content_et, "给孩子讲故事");
        ((CheckBox) apply.findViewById(R.id.agreement_cb)).setChecked(true);
        // A successful submit closes the form and returns to the main screen, which then reloads
        // the status.
        click(apply, R.id.submit_apply_tv);
        host.runUntil(MainActivity.class);
        host.run(500);
        assertTrue("the applying badge", main.findViewById(R.id.radio_status_tv).isShown());
        // While the application is pending, tapping the row only shows a toast and opens nothing.
        click(main, R.id.mine_radio_rlt);
        host.run(300);
        assertEquals(app().getString(R.string.apply_radio_applying), latestToast());

        // The server approves the application on its own side, so the page needs backToMine to
        // fetch the new status.
        server().approveRadio(PHONE);
        backToMine(main);
        assertFalse(main.findViewById(R.id.radio_status_tv).isShown());
        // Once approved, the same row opens the radio screen instead of the toast.
        open(main, R.id.mine_radio_rlt, RadioActivity.class);
    }

    // ---- 2. personal info ----

    @Test
    public void personalInfoChangesShowOnTheMinePage() throws IOException {
        MainActivity main = mine();
        PersonalInfoActivity info = open(main, R.id.mine_information_rlt, PersonalInfoActivity.class);
        assertEquals("小蓝", text(info, R.id.nickname_tv));

        click(info, R.id.info_nickname_lyt);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nick_name_et)).setText("  ");
        dialog.findViewById(R.id.confirm_tv).performClick();
        host.run(300);
        assertEquals(app().getString(R.string.profile_please_input_nickname), latestToast());
        ((EditText) dialog.findViewById(R.id.nick_name_et)).setText("大蓝");
        dialog.findViewById(R.id.confirm_tv).performClick();
        host.run(500);
        assertEquals("大蓝", text(info, R.id.nickname_tv));

        click(info, R.id.info_gender_lyt);
        popupTap(R.id.sex_female_btn);
        host.run(500);
        assertEquals("女", text(info, R.id.gender_tv));

        click(info, R.id.info_birth_lyt);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the label reads 1991-03-07.
        picker.updateDate(1991, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(500);
        assertEquals("1991-03-07", text(info, R.id.birth_tv));

        // Grants camera and storage up front, so the picture flow below reaches the gallery
        // without a permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the back key closes the picture popup and lifts its dim
        click(info, R.id.info_head_img_civ);
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View popupRoot = choice.getContentView().getRootView();
        // A back key down and up on the popup's root view stands in for the hardware back key
        // while the popup has focus.
        popupRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popupRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(choice.isShowing());
        // The popup dims its activity's window, so an alpha back at 1 shows the dim was removed
        // when it closed.
        assertEquals(1f, info.getWindow().getAttributes().alpha, 0f);

        // the avatar: the gallery hands back a picture, the crop writes its output
        String before = UserManager.getInstance().getUserInfo().getHeadImgUrl();
        click(info, R.id.info_head_img_civ);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.upload_by_gallery).performClick();
        // Tapping the gallery button starts a pick for a result, which the test answers itself
        // with a file it has written.
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = picture(new File(app().getCacheDir(), "picked.jpg"));
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image leads the screen to start a crop for a result. The crop's output file
        // is written where its EXTRA_OUTPUT Uri points, as a cropper would do.
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // 1000 ms covers the upload and the profile update that follow the crop result.
        host.run(1000);
        String after = UserManager.getInstance().getUserInfo().getHeadImgUrl();
        assertNotEquals(before, after);
        assertTrue(after, after.startsWith(server().baseUrl().replace("/app", "/files/")));

        // Back must return the same MainActivity instance, so the Mine page is refreshed rather
        // than rebuilt.
        assertSame(main, host.back());
        host.run(500);
        assertEquals("大蓝", text(main, R.id.mine_nick_name_tv));
        assertEquals(R.mipmap.mine_sex_female_icon, iconOf(main, R.id.mine_sex_iv));
        assertEquals(after, UserManager.getInstance().getUserInfo().getHeadImgUrl());
        assertEquals("1991-03-07", UserManager.getInstance().getUserInfo().getBirthday());
    }

    /**
     * Writes a 20×20 JPEG at quality 90 to the file, creating missing parent directories first,
     * because the crop output's folder may not exist yet.
     */
    private static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // ---- 3. social accounts ----

    @Test
    public void aQqAccountSignedInIsBoundAndListed() {
        MainActivity main = mine();
        PersonalInfoActivity info = open(main, R.id.mine_information_rlt, PersonalInfoActivity.class);
        SocialMgActivity social = open(info, R.id.info_social_manager_tv, SocialMgActivity.class);
        // Keeps the label an unbound row shows, so later checks compare against it rather than a
        // fixed string.
        String unbound = text(social, R.id.bind_qq_tv);

        // nobody signed in: the sign-in fails and nothing is bound
        click(social, R.id.bind_qq_tv);
        host.run(300);
        assertEquals(app().getString(R.string.auth_hint_failure), latestToast());
        assertEquals(unbound, text(social, R.id.bind_qq_tv));

        // Signs in a QQ user whose nickname the bound row should then display.
        ShareSDK.setSignedInUser(QQ.NAME, "qq-openid-7", "蓝蓝的QQ", "http://127.0.0.1/q.png", "f");
        click(social, R.id.bind_qq_tv);
        host.run(800);
        assertEquals("蓝蓝的QQ", text(social, R.id.bind_qq_tv));

        host.back();
        // Reopening the screen loads the bindings again, proving the binding was stored rather
        // than only shown. The WeChat row stays unbound.
        social = open(info, R.id.info_social_manager_tv, SocialMgActivity.class);
        host.run(500);
        assertEquals("蓝蓝的QQ", text(social, R.id.bind_qq_tv));
        assertEquals(unbound, text(social, R.id.bind_wechat_tv));
    }

    // ---- 4. password ----

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        MainActivity main = mine();
        PersonalInfoActivity info = open(main, R.id.mine_information_rlt, PersonalInfoActivity.class);
        ModifyPwdActivity pwd = open(info, R.id.info_modify_pwd_tv, ModifyPwdActivity.class);
        // A wrong old password is refused with the server's message, and the screen stays on top.
        type(pwd, R.id.old_pwd_et, "87654321");
        type(pwd, R.id.new_pwd_et, "abcdefgh");
        type(pwd, R.id.again_new_pwd_et, "abcdefgh");
        click(pwd, R.id.submit_cdv);
        host.run(800);
        assertEquals("原密码错误", latestToast());
        assertSame(pwd, host.top());

        // Only the old password is retyped; the two new-password fields keep what was typed above.
        type(pwd, R.id.old_pwd_et, PASSWORD);
        click(pwd, R.id.submit_cdv);
        host.runUntil(PersonalInfoActivity.class);
        assertEquals(app().getString(R.string.mine_modify_password_success_tips), latestToast());

        host.back();
        // Logging in with the new password proves the server now holds it.
        logOutAndIn(main, PHONE, "abcdefgh");
    }

    // ---- 5. phone ----

    @Test
    public void thePhoneChangesAfterTheOldOneIsVerifiedByCode() throws Exception {
        MainActivity main = mine();
        PersonalInfoActivity info = open(main, R.id.mine_information_rlt, PersonalInfoActivity.class);
        // The bound phone is shown with its middle four digits masked.
        assertEquals("138****0001", text(info, R.id.bind_phone_tv));
        VerifyOldPhoneActivity verify = open(info, R.id.info_bind_phone_lyt, VerifyOldPhoneActivity.class);
        assertEquals(PHONE, text(verify, R.id.phone_et));
        click(verify, R.id.get_code_tv);
        host.run(800);
        String code = server().lastCode(PHONE);
        // The wrong code is always different from the real one: 111111 if the real code is 000000,
        // and 000000 otherwise.
        type(verify, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        click(verify, R.id.next_cv);
        host.run(800);
        assertEquals("验证码错误", latestToast());
        assertSame(verify, host.top());
        type(verify, R.id.code_et, code);
        click(verify, R.id.next_cv);

        BindPhoneActivity bind = host.runUntil(BindPhoneActivity.class);
        String newPhone = "13900000001";
        type(bind, R.id.phone_et, newPhone);
        click(bind, R.id.get_code_tv);
        host.run(800);
        // The server sends a new code for the new number, and that code is read back from the
        // server.
        type(bind, R.id.code_et, server().lastCode(newPhone));
        click(bind, R.id.complete_cv);
        // Completing the bind returns to the same info screen, which shows the new number masked.
        assertSame(info, host.runUntil(PersonalInfoActivity.class));
        assertEquals(app().getString(R.string.mine_bind_new_phone_success_tips), latestToast());
        assertEquals("139****0001", text(info, R.id.bind_phone_tv));

        host.back();
        // The new phone with the unchanged password must log in, proving the account moved to it.
        logOutAndIn(main, newPhone, PASSWORD);
    }

    // ---- 6. subscriptions ----

    @Test
    public void aRadioSubscribedFromItsDetailIsListedAndLeavesWhenUnsubscribed() {
        // Starts on the home tab, where the radio to subscribe to is listed.
        MainActivity main = logIn();
        host.run(1000);
        Activity radio = openShown(main, "阿青讲故事", RadioDetailActivity.class);
        tapShown(radio, "订阅");
        host.run(500);
        host.back();
        click(main, R.id.tab_mine_rb);
        host.run(500);
        // One subscription shows as a count of 1 on the Mine page.
        assertEquals("1", text(main, R.id.subscribe_tv));

        Activity list = open(main, R.id.mine_subscribe_lyt, SubscribeActivity.class);
        host.run(500);
        assertTrue(shows(list, "阿青讲故事"));
        radio = openShown(list, "阿青讲故事", RadioDetailActivity.class);
        tapShown(radio, "取消订阅");
        host.run(500);
        // After unsubscribing, the label reads the subscribe text again.
        assertEquals("订阅", text(radio, R.id.radio_subscribe_tv));
        assertSame(list, host.back());
        host.run(200);
        // The list refreshes when it shows again, so the unsubscribed radio is gone without
        // reopening it.
        assertFalse(shows(list, "阿青讲故事"));
        host.back();
        host.run(500);
        assertEquals("0", text(main, R.id.subscribe_tv));
    }

    // ---- 7. collections ----

    @Test
    public void whatWasCollectedShowsInItsTabAndLeavesWhenUncollected() {
        MainActivity main = logIn();
        host.run(1000);
        // The titles, detail screens and, below, collection tabs are parallel arrays: index i
        // pairs a title with the screen that opens it and the tab that lists it.
        String[] titles = {"经典儿歌精选", "恐龙大冒险", "小王子", "如何挑选适合孩子的儿歌"};
        Class<?>[] details = {AlbumDetailActivity.class, VideoDetailActivity.class, AudioDetailActivity.class,
                CoupDetailActivity.class};
        for (int i = 0; i < titles.length; i++) {
            // asSubclass turns the wildcard class into an Activity class, so openShown's type
            // parameter can accept it.
            Activity detail = openShown(main, titles[i], details[i].asSubclass(Activity.class));
            tapShown(detail, "收藏");
            host.run(500);
            assertTrue(titles[i], shows(detail, "取消收藏"));
            host.back();
        }
        click(main, R.id.tab_mine_rb);
        host.run(500);
        // All four collected items count as 4 on the Mine page.
        assertEquals("4", text(main, R.id.collect_tv));

        Activity collects = open(main, R.id.mine_collect_lyt, CollectActivity.class);
        int[] tabs = {R.string.mine_album_title, R.string.mine_video_title, R.string.mine_audio_title, R.string.mine_coup_title};
        for (int i = 0; i < tabs.length; i++) {
            // Tabs are chosen by their title text, in the same order as the titles they should
            // list.
            tapShown(collects, app().getString(tabs[i]));
            host.run(500);
            assertTrue(titles[i], shows(collects, titles[i]));
            Activity detail = openShown(collects, titles[i], details[i].asSubclass(Activity.class));
            tapShown(detail, "取消收藏");
            host.run(500);
            assertSame(collects, host.back());
            host.run(200);
            assertFalse(titles[i], shows(collects, titles[i]));
        }
        host.back();
        host.run(500);
        assertEquals("0", text(main, R.id.collect_tv));
    }

    // ---- 8. listening history ----

    @Test
    public void aPlayedTrackIsListedPlaysAgainAndGoesToPush() {
        MainActivity main = logIn();
        host.run(1000);
        Activity album = openShown(main, "经典儿歌精选", AlbumDetailActivity.class);
        // Tapping a track opens the player, and two backs return past the album to the main
        // screen.
        tapShown(album, "两只老虎");
        host.runUntil(PlayActivity.class);
        host.back();
        host.back();
        click(main, R.id.tab_mine_rb);
        host.run(500);
        // The played track shows as one entry in the listening-history count.
        assertEquals("1", text(main, R.id.listened_tv));

        Activity history = open(main, R.id.mine_listened_lyt, ListenedActivity.class);
        host.run(500);
        assertTrue(shows(history, "两只老虎"));
        Activity play = openShown(history, "两只老虎", PlayActivity.class);
        // Replaying from the history makes this track the player's current one.
        assertEquals("两只老虎", MusicManager.getInstance().getCurrentMusic().getTitle());
        host.back();
        click(history, R.id.push_iv);
        Activity push = host.runUntil(PushActivity.class);
        // The push screen receives the track's title and id as intent extras.
        assertEquals("两只老虎", push.getIntent().getStringExtra("com.talviren.bluervoice.EXTRA_PUSH_CONTENT"));
        assertEquals("102", push.getIntent().getStringExtra("com.talviren.bluervoice.EXTRA_PUSH_MUSIC_ID"));
    }

    // ---- 9. messages ----

    @Test
    public void theMessageSummariesLeadToTheirListsAndCountAsRead() throws IOException {
        MainActivity main = mine();
        // an order placed from the shop brings an order message
        post("/app/order/add", "token", UserManager.getInstance().getToken(), "goodsId", "61", "count", "1",
                "userName", "小蓝", "phone", PHONE, "address", "北京市东城区");
        Activity messages = open(main, R.id.mine_message_tv, MessageActitivy.class);
        host.run(500);
        assertEquals("新用户可在“我的-钱包”中充值金币，购买精品内容。", text(messages, R.id.system_msg_content_tv));
        assertTrue(text(messages, R.id.order_message_content_iv).endsWith("已提交，请尽快支付"));
        // Both unread marks are shown before either list has been opened.
        assertTrue(messages.findViewById(R.id.system_msg_mark_iv).isShown());
        assertTrue(messages.findViewById(R.id.order_message_mark_iv).isShown());

        Activity system = open(messages, R.id.system_msg_cdv, MessageDetailActivity.class);
        host.run(500);
        assertEquals("系统消息", text(system, R.id.title_tv));
        assertTrue(shows(system, "欢迎来到蓝声！"));
        // Each detail list shows only its own kind: the system list has the welcome text but not
        // the order text, and the order list the reverse.
        assertFalse(shows(system, text(messages, R.id.order_message_content_iv)));
        host.back();
        Activity orders = open(messages, R.id.order_message_cdv, MessageDetailActivity.class);
        host.run(500);
        assertEquals("订单消息", text(orders, R.id.title_tv));
        assertTrue(shows(orders, text(messages, R.id.order_message_content_iv)));
        assertFalse(shows(orders, "欢迎来到蓝声！"));
        host.back();
        host.back();

        // After both lists have been viewed, reopening the summary shows both marks hidden.
        messages = open(main, R.id.mine_message_tv, MessageActitivy.class);
        host.run(500);
        assertFalse(messages.findViewById(R.id.system_msg_mark_iv).isShown());
        assertFalse(messages.findViewById(R.id.order_message_mark_iv).isShown());
    }

    private static void post(String path, String... pairs) throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs alternate key and value, and only values are URL-encoded as UTF-8. For example,
        // ("token", "t", "count", "1") becomes token=t&count=1. An odd count fails when reading
        // pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // Reading the response code sends the request, and any status other than 200 fails the
        // test.
        assertEquals(200, c.getResponseCode());
    }

    // ---- 10. settings ----

    @Test
    public void aboutShowsTheContactsAndThePrivacyPageAndFeedbackIsSent() {
        MainActivity main = mine();
        Activity setting = open(main, R.id.mine_setting_cdv, SettingActivity.class);
        Activity about = open(setting, R.id.setting_about_us_tv, AboutUsActivity.class);
        host.run(500);
        assertEquals("400-000-0000", text(about, R.id.phone_tv));
        assertEquals("service@example.com", text(about, R.id.email_tv));
        WebViewActivity privacy = open(about, R.id.privacy_tv, WebViewActivity.class);
        host.run(500);
        assertEquals(app().getString(R.string.regist_user_agreement_title), text(privacy, R.id.title_tv));
        // The privacy page is loaded as HTML data with a base URL, so its text is checked in the
        // WebView's last loaded data.
        assertTrue(shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("示例隐私政策"));
        host.back();
        host.back();

        Activity feedback = open(setting, R.id.setting_feedback_tv, FeedbackActivity.class);
        type(feedback, R.id.content_et, "希望多一些睡前故事");
        type(feedback, R.id.contact_et, PHONE);
        click(feedback, R.id.feedback_done_btn);
        // A sent feedback closes its screen and returns to the same settings instance, which shows
        // the success toast.
        assertSame(setting, host.runUntil(SettingActivity.class));
        host.run(200);
        assertEquals(app().getString(R.string.setting_feedback_success_tips), latestToast());
    }

    @Test
    public void feedbackWithoutTextOrContactIsRefused() {
        MainActivity main = mine();
        Activity setting = open(main, R.id.mine_setting_cdv, SettingActivity.class);
        Activity feedback = open(setting, R.id.setting_feedback_tv, FeedbackActivity.class);
        // Content of spaces alone counts as empty and is reported before the contact is checked.
        type(feedback, R.id.content_et, "   ");
        type(feedback, R.id.contact_et, PHONE);
        click(feedback, R.id.feedback_done_btn);
        host.run(300);
        assertEquals(app().getString(R.string.setting_please_input_content), latestToast());
        type(feedback, R.id.content_et, "希望多一些睡前故事");
        // With content present, an empty contact gets its own toast, and the screen stays open.
        type(feedback, R.id.contact_et, "");
        click(feedback, R.id.feedback_done_btn);
        host.run(300);
        assertEquals(app().getString(R.string.setting_please_input_contact), latestToast());
        assertSame(feedback, host.top());
    }

    // ---- 11. baby page and payment history ----

    @Test
    public void theBabyPageAndThePaymentHistoryOpenFromTheirRows() {
        MainActivity main = logIn();
        // No wait follows the login here, because tapShown polls up to 5 s for the album title.
        Activity album = openShown(main, "睡前童话故事", AlbumDetailActivity.class);
        // Tapping a paid track opens a purchase dialog, and confirming it buys the album.
        tapShown(album, "会飞的房子");
        Dialog buy = ShadowDialog.getLatestDialog();
        click(buy.findViewById(R.id.confirm_tv));
        host.run(800);
        host.back();
        click(main, R.id.tab_mine_rb);

        open(main, R.id.mine_baby_tv, BabyActivity.class);
        host.back();
        Activity payments = open(main, R.id.mine_pay_detail_tv, PaymentDetailActivity.class);
        host.run(500);
        // The purchase appears as a payment row with the album title and its price.
        assertTrue(shows(payments, "购买专辑《睡前童话故事》"));
        assertTrue(shows(payments, "9.9"));
    }

    // ---- 12. taegyo ----

    @Test
    public void theTaegyoTabDetectsAndSetsTheDueDate() throws Exception {
        MainActivity main = logIn();
        click(main, R.id.tab_taegyo_rb);
        host.run(500);
        assertTrue(main.findViewById(R.id.surface_view).isShown());
        // The tab shows its drawing surface and all five entry labels at once.
        assertTrue(AppHost.visibleTexts(main).containsAll(Arrays.asList("开始检测", "检测记录", "亲友数据", "预产期", "胎教音乐")));

        Activity detection = openShown(main, "开始检测", DetectionActivity.class);
        assertTrue(shows(detection, "正在检测，请稍候…"));
        Activity result = host.runUntil(DetectResultActivity.class);
        // The detection screen finishes itself when it hands over to the result screen.
        assertTrue(detection.isFinishing());
        assertTrue(shows(result, "检测完成，胎心正常"));
        assertSame(main, host.back());

        Activity due = openShown(main, "预产期", DueDateActivity.class);
        WheelView year = due.findViewById(R.id.year);
        WheelView month = due.findViewById(R.id.month);
        WheelView day = due.findViewById(R.id.day);
        Calendar today = Calendar.getInstance();
        // The wheels start at today's year and month. Calendar months are zero-based, so 1 is
        // added to compare.
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), selected(year));
        assertEquals(String.valueOf(today.get(Calendar.MONTH) + 1), selected(month));
        // Drags the month wheel by today's month minus 2 rows toward earlier rows. For example, in
        // July (7) that is 5 rows, which lands on 2, February.
        drag(month, today.get(Calendar.MONTH) + 1 - 2);
        assertEquals("2", selected(month));
        // For years two rows on either side of the current one, the day wheel for February must
        // hold 29 rows when the year is divisible by 4 and 28 otherwise. Each year drag is undone
        // before the next one.
        for (int rows = 2; rows >= -2; rows--) {
            drag(year, rows);
            int y = Integer.parseInt(selected(year));
            assertEquals(String.valueOf(y), y % 4 == 0 ? 29 : 28, rows(day).size());
            drag(year, -rows);
        }
        // Dragging far past the end stops at the last row, so the selection must be the day
        // wheel's final entry.
        drag(day, -40);
        assertEquals(rows(day).get(rows(day).size() - 1), selected(day));
    }

    /** Drags a wheel by this many rows (down: earlier rows) and lets go. */
    private void drag(WheelView wheel, int rows) {
        // Treats the wheel as five rows tall and moves from its centre by the row count. For
        // example, a 500 px wheel has 100 px rows, and 3 rows moves from y 250 to 550. The events
        // are spaced 10 ms apart, and 100 ms lets the scroll settle.
        float row = wheel.getHeight() / 5f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y + rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y + rows * row, 0));
        host.run(100);
    }

    /** The rows a wheel shows. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(WheelView wheel) throws ReflectiveOperationException {
        // Reads the wheel's private data field by reflection, so the test sees exactly the rows
        // the wheel holds.
        Field data = WheelView.class.getDeclaredField("data");
        data.setAccessible(true);
        return (List<String>) data.get(wheel);
    }

    /** The row in a wheel's middle. */
    private static String selected(WheelView wheel) throws ReflectiveOperationException {
        // The private selected field is an index into those rows, and this returns the row it
        // points at.
        Field selected = WheelView.class.getDeclaredField("selected");
        selected.setAccessible(true);
        return rows(wheel).get(selected.getInt(wheel));
    }
}
