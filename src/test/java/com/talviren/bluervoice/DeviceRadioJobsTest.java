package com.talviren.bluervoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.device.BindFailerActivity;
import com.talviren.bluervoice.mine.device.BindSuccessActivity;
import com.talviren.bluervoice.mine.device.ConfigWifiActivity;
import com.talviren.bluervoice.mine.device.DeviceActivity;
import com.talviren.bluervoice.mine.device.EditDeviceActivity;
import com.talviren.bluervoice.mine.radio.ApplyActivity;
import com.talviren.bluervoice.mine.radio.RadioActivity;
import com.talviren.bluervoice.mine.radio.RadioSettingActivity;
import com.talviren.bluervoice.mine.radio.program.ProgramActivity;
import com.talviren.bluervoice.mine.radio.vip.VipListActivity;
import com.talviren.bluervoice.mine.radio.vip.VipSettingActivity;
import com.talviren.bluervoice.webview.WebViewActivity;
import com.talviren.stubserver.DeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Mine tab's device and radio-host jobs, from the app's start against the server stand-in and
 * the device stand-in.
 */
public class DeviceRadioJobsTest extends AppTestBase {
    /**
     * The seed gives this account a radio already, so its tap on the radio row opens
     * RadioActivity, while PHONE's tap opens the application form.
     */
    private static final String HOST_PHONE = "13800000002";
    /**
     * The SSID onWifi reports; sendWifi expects the set-up screen to be prefilled with it, and the
     * first test expects the server's device record to hold it.
     */
    private static final String WIFI = "HomeWiFi";

    private final DeviceStandIn toy = new DeviceStandIn("fog-toy-1", "SN-0001", DeviceStandIn.PRODUCT_ID);

    /** Each test binds, applies or edits: the next one gets the seed's server again. */
    @After
    public void freshServer() throws Exception {
        // The app's process is ended before the server is replaced, so the next test's login
        // starts fresh against the restarted server.
        host.endProcess();
        AppHost.stopServer();
        AppHost.startServer(0);
    }

    /**
     * Logs in through the UI, then taps the Mine tab and gives it 500 ms of run time to load the
     * user from the server before callers read its views.
     */
    private MainActivity mine(String phone) {
        MainActivity main = logIn(phone, PASSWORD);
        click(main, R.id.tab_mine_rb);
        host.run(500);
        return main;
    }

    /**
     * Returns the screen the tap leads to, so callers can keep tapping on it; the id must belong
     * to a view on from that starts an activity of this type.
     */
    private <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        return host.runUntil(type);
    }

    // ---- devices ----

    /** The phone is on a Wi-Fi network, as Android reports it (a sticky broadcast). */
    private void onWifi() {
        // Sets the connection info on the shadow WifiManager, so any read of the current SSID sees
        // WIFI.
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(WIFI);
        shadowOf(wifi).setConnectionInfo(info);
        // A sticky broadcast stays with the system, so a receiver the app registers later still
        // gets this connected Wi-Fi state when it registers.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
    }

    /** From the Mine tab to the device list. */
    private DeviceActivity devices() {
        // Wi-Fi must be faked before the list opens, so the set-up screen reached from it can fill
        // in the SSID.
        onWifi();
        DeviceActivity devices = open(mine(PHONE), R.id.mine_device_tv, DeviceActivity.class);
        host.run(500);
        return devices;
    }

    /** Sends the Wi-Fi from the set-up screen; the search for the device is on. */
    private ConfigWifiActivity sendWifi(DeviceActivity devices) {
        ConfigWifiActivity config = open(devices, R.id.bind_device_cdv, ConfigWifiActivity.class);
        // The name field is prefilled from the faked Wi-Fi, so only the password is typed.
        assertEquals(WIFI, text(config, R.id.wifi_name_et));
        type(config, R.id.wifi_password_et, "wifi-pass-1");
        click(config, R.id.connect_internet_tv);
        // 300 ms of run time after the tap lets the search start before a device announces.
        host.run(300);
        return config;
    }

    /** The device says it has the Wi-Fi, then announces itself: the app binds it. */
    private void deviceJoins(DeviceStandIn device) throws IOException {
        device.announce(true);
        // 200 ms of run time between the two calls lets the app take in the first before the
        // second arrives; the wait then ends only once the success screen is up.
        host.run(200);
        device.announce(false);
        host.runUntil(BindSuccessActivity.class);
    }

    /** The success screen closes by itself and the list reloads. */
    private DeviceActivity backToList() {
        // 3500 ms is run first so the success screen's own close can happen; runUntil then waits
        // for the list, and 500 ms more lets its reload finish before rows are read.
        host.run(3500);
        DeviceActivity devices = host.runUntil(DeviceActivity.class);
        host.run(500);
        return devices;
    }

    private static List<String> shown(Activity activity) {
        // The texts on screen for this activity, used for contains checks instead of finding
        // single views.
        return AppHost.visibleTexts(activity);
    }

    /** The device rows shown: "name status" each. */
    private static List<String> rows(DeviceActivity devices) {
        // Only children the RecyclerView has laid out are read, so rows scrolled off screen are
        // not counted.
        RecyclerView list = devices.findViewById(R.id.device_recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a name view are skipped, and so are hidden ones; one bound online
            // device gives a single entry, its name, a space, then the online status text.
            if (row.isShown() && row.findViewById(R.id.device_name_tv) != null) {
                rows.add(((TextView) row.findViewById(R.id.device_name_tv)).getText() + " "
                        + ((TextView) row.findViewById(R.id.device_status_tv)).getText());
            }
        }
        return rows;
    }

    /** Swipes the list's first device row open, as a finger drags it left. */
    private View swipeOpen(DeviceActivity devices) {
        RecyclerView list = devices.findViewById(R.id.device_recyclerview);
        View row = null;
        // The first child holding an editor button is taken as the device row; the loop stops as
        // soon as one is found.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (list.getChildAt(i).findViewById(R.id.editor_tv) != null) {
                row = list.getChildAt(i);
            }
        }
        assertTrue("a device row", row != null);
        // Down 10 px in from the right edge at half height, then ten moves 60 px left each, 16 ms
        // apart, and up at 200 ms; for a 1080 px row that is down at 1070 and up at 470, 600 px to
        // the left.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, x - step * 60, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 600, y, 0));
        // 300 ms of run time lets the row finish opening before the caller clicks a button it
        // reveals.
        host.run(300);
        return row;
    }

    @Test
    public void aDeviceAnnouncingItselfIsBoundAndGivesItsGroup() throws IOException {
        DeviceActivity devices = devices();
        // The empty view proves the seed gives this account no device before the bind.
        assertTrue(devices.findViewById(R.id.empty_view).isShown());
        sendWifi(devices);
        deviceJoins(toy);
        devices = backToList();
        // Exactly one row: the default device name and the online status string.
        assertEquals(List.of("我的设备 " + app().getString(R.string.mine_toys_status_online)), rows(devices));
        assertTrue(devices.findViewById(R.id.add_tv).isShown());
        // The server's list for the logged-in user must hold the device id and the SSID and
        // password typed on the set-up screen.
        String held = ask("/app/device/list", "start=0&limit=20");
        assertTrue(held, held.contains("\"fogdeviceid\":\"fog-toy-1\"") && held.contains("\"ssid\":\"" + WIFI + "\"")
                && held.contains("\"password\":\"wifi-pass-1\""));

        // Back on the main screen, the intercom tab must show the group the bind created.
        host.back();
        MainActivity main = host.runUntil(MainActivity.class);
        click(main, R.id.tab_intercom_rb);
        host.run(800);
        assertTrue(shown(main).toString(), shown(main).contains("小蓝的家庭群"));
    }

    @Test
    public void noDeviceHeardEndsOnTheFailureScreenWhoseRetrySearchesAgain() throws IOException {
        DeviceActivity devices = devices();
        sendWifi(devices);
        // the code's time limit passes with no announcement
        ShadowSystemClock.advanceBy(Duration.ofSeconds(63));
        // Once the clock has moved past the limit, the app moves on to the failure screen.
        BindFailerActivity failed = host.runUntil(BindFailerActivity.class);
        assertEquals(app().getString(R.string.device_config_bind_failer_title), text(failed, R.id.title_tv));

        click(failed, R.id.again_search_cdv);
        // The retry returns to the set-up screen, which shows its searching dialog again without a
        // new tap on connect.
        host.runUntil(ConfigWifiActivity.class);
        assertTrue("searching again", ShadowDialog.getLatestDialog().isShowing());
        host.run(300);
        deviceJoins(toy);
        // Only one device is listed, so the earlier failed search bound nothing.
        assertEquals(1, rows(backToList()).size());
    }

    @Test
    public void aForeignPacketIsPassedOverAndTheDeviceAfterItIsBound() throws IOException {
        DeviceActivity devices = devices();
        sendWifi(devices);
        // A device with a product id the app does not accept announces itself; the app must stay
        // on the set-up screen and keep searching.
        new DeviceStandIn("fog-other-9", "SN-9999", "SOME_OTHER_PRODUCT").announce(false);
        host.run(300);
        assertTrue(host.top() instanceof ConfigWifiActivity);
        deviceJoins(toy);
        devices = backToList();
        assertEquals(1, rows(devices).size());
        String held = ask("/app/device/list", "start=0&limit=20");
        // The server holds the accepted device and none of the foreign one.
        assertTrue(held, held.contains("fog-toy-1") && !held.contains("fog-other-9"));
    }

    @Test
    public void aDeviceIsRenamedGivenAPictureAndUnbound() throws IOException {
        DeviceActivity devices = devices();
        sendWifi(devices);
        deviceJoins(toy);
        devices = backToList();

        // The editor button is only reachable once the row is swiped open.
        swipeOpen(devices).findViewById(R.id.editor_tv).performClick();
        EditDeviceActivity edit = host.runUntil(EditDeviceActivity.class);
        type(edit, R.id.nickname_tv, "客厅音箱");
        // Permissions are granted up front, so tapping the head image goes straight on to the
        // upload popup that pickPicture reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(edit, R.id.head_img_iv);
        pickPicture(edit);
        click(edit, R.id.save_cv);
        devices = host.runUntil(DeviceActivity.class);
        host.run(500);
        // The name is the part before the first space of the row, so a name with a space in it
        // would be cut there.
        assertEquals("客厅音箱", rows(devices).get(0).split(" ")[0]);
        String held = ask("/app/device/list", "start=0&limit=20");
        // The stored picture URL must start with the server's base URL, with every "/app" in it
        // replaced by "/files/", so the upload reached the server's file store.
        assertTrue(held, held.contains("\"imgUrl\":\"" + server().baseUrl().replace("/app", "/files/")));

        swipeOpen(devices).findViewById(R.id.delete_tv).performClick();
        host.run(800);
        // The unbind toast and the empty list are checked on the same screen, without reopening
        // it.
        assertEquals(app().getString(R.string.device_config_unbind_success_title), latestToast());
        assertTrue(rows(devices).isEmpty());
        // the server no longer lists it either
        host.back();
        devices = open(host.runUntil(MainActivity.class), R.id.mine_device_tv, DeviceActivity.class);
        host.run(500);
        assertTrue(devices.findViewById(R.id.empty_view).isShown());
    }

    /** Picks a picture from the gallery in the upload popup; the crop writes its output. */
    private void pickPicture(Activity screen) throws IOException {
        // The upload popup must be showing; each getNextStartedActivityForResult call consumes the
        // next intent the screen started, first the gallery and then the crop.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.upload_by_gallery).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picked = picture(new File(app().getCacheDir(), "picked.jpg"));
        // The gallery answers with the picked JPEG's file Uri, and the app answers that by
        // starting the crop.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The crop's output Uri is read from MediaStore.EXTRA_OUTPUT, and a picture is written at
        // its path before the crop reports success; getPath assumes a file Uri.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // 1000 ms of run time lets the upload of the cropped picture finish.
        host.run(1000);
    }

    private static File picture(File file) throws IOException {
        // Parent directories are created first, since the crop output path may point into a folder
        // that does not exist yet.
        file.getParentFile().mkdirs();
        // A 20 by 20 bitmap, compressed to JPEG at quality 90, is enough for the app to read and
        // upload; the same file is returned.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // ---- radio host ----

    @Test
    public void anApplicationStaysPendingUntilApprovedThenTheRadioOpens() {
        MainActivity main = mine(PHONE);
        ApplyActivity apply = open(main, R.id.mine_radio_rlt, ApplyActivity.class);
        // The agreement box must be ticked before submitting; the test checks the tick took.
        click(apply, R.id.agreement_cb);
        assertTrue(((CheckBox) apply.findViewById(R.id.agreement_cb)).isChecked());
        WebViewActivity agreement = open(apply, R.id.apply_agreement_title_tv, WebViewActivity.class);
        assertEquals(app().getString(R.string.apply_priace_title), text(agreement, R.id.title_tv));
        host.run(500);
        // The agreement page is loaded as data into the WebView, so its content is read from the
        // shadow's last loadDataWithBaseURL call.
        String page = shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("原创声明"));
        host.back();

        // All five fields are filled, and a submit with them returns the app to the main screen.
        type(apply, R.id.apply_name_et, "蓝小蓝");
        type(apply, R.id.phone_et, PHONE);
        type(apply, R.id.idcard_et, "110101199001011234");
        type(apply, R.id.occupation_et, "老师");
        type(apply, R.id.content_et, "给孩子讲故事");
        click(apply, R.id.submit_apply_tv);
        host.runUntil(MainActivity.class);

        // pending: the Mine page, read again from the server, shows the badge; the row only says so
        mineAgain(main);
        // While the application is pending, the badge shows and tapping the row only toasts and
        // stays on the main screen.
        assertTrue(main.findViewById(R.id.radio_status_tv).isShown());
        click(main, R.id.mine_radio_rlt);
        host.run(300);
        assertEquals(app().getString(R.string.apply_radio_applying), latestToast());
        assertTrue(host.top() instanceof MainActivity);

        // Once the server approves, a fresh read of the Mine tab hides the badge and the row now
        // opens the radio.
        server().approveRadio(PHONE);
        mineAgain(main);
        assertFalse(main.findViewById(R.id.radio_status_tv).isShown());
        RadioActivity radio = open(main, R.id.mine_radio_rlt, RadioActivity.class);
        host.run(500);
        assertEquals("小蓝的电台", text(radio, R.id.radio_name_tv));
        // The description typed in the application becomes the radio's description.
        assertEquals("给孩子讲故事", text(radio, R.id.radio_desc_tv));
    }

    /** Shows the Mine tab again after another tab: it reads the user from the server. */
    private void mineAgain(MainActivity main) {
        // Leaving the tab and coming back triggers the reread; 500 ms lets it finish.
        click(main, R.id.tab_home_rb);
        click(main, R.id.tab_mine_rb);
        host.run(500);
    }

    private RadioActivity hostRadio() {
        RadioActivity radio = open(mine(HOST_PHONE), R.id.mine_radio_rlt, RadioActivity.class);
        host.run(500);
        return radio;
    }

    private static View popupView() {
        // The latest popup from the shadow application; the assertion fails the test if the tap
        // did not show it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void theHostEditsTheRadioAndSeesItOnItsPage() throws IOException {
        RadioActivity radio = hostRadio();
        assertEquals("阿青讲故事", text(radio, R.id.radio_name_tv));
        // The seed's subscriber and play counts for the host's radio.
        assertEquals("12", text(radio, R.id.subscribe_counts_tv));
        assertEquals("860", text(radio, R.id.play_counts_tv));

        RadioSettingActivity setting = open(radio, R.id.radio_message_cdv, RadioSettingActivity.class);
        assertEquals("阿青讲故事", text(setting, R.id.name_tv));

        // The name is edited in a popup; saving updates the setting screen without leaving it.
        click(setting, R.id.radio_name_cdv);
        View pop = popupView();
        ((EditText) pop.findViewById(R.id.radio_name_et)).setText("阿青晚安");
        pop.findViewById(R.id.save_tv).performClick();
        host.run(500);
        assertEquals("阿青晚安", text(setting, R.id.name_tv));

        click(setting, R.id.radio_introduce_cdv);
        pop = popupView();
        ((EditText) pop.findViewById(R.id.introduce_et)).setText("睡前讲一个故事。");
        pop.findViewById(R.id.save_tv).performClick();
        host.run(500);
        assertEquals("睡前讲一个故事。", text(setting, R.id.introduce_tv));

        // weekdays: the grid starts with the radio's days; one more is picked
        click(setting, R.id.radio_time_cdv);
        pop = popupView();
        // 100 ms of run time lets the grid lay out its children before they are read.
        host.run(100);
        GridView grid = pop.findViewById(R.id.radio_gridview);
        assertTrue(grid.getChildAt(0).findViewById(R.id.time_tv).isSelected());
        assertFalse(grid.getChildAt(1).findViewById(R.id.time_tv).isSelected());
        grid.getChildAt(1).findViewById(R.id.time_tv).performClick();
        // Day names come from the app's resources, so the expected text follows the app's own
        // wording.
        String[] week = app().getResources().getStringArray(R.array.Week);
        pop.findViewById(R.id.save_tv).performClick();
        host.run(500);
        // Position 0 starts selected and position 1 does not; after clicking position 1 the days
        // read 0, 1, 2 and 4, so the radio already held 0, 2 and 4, and the text lists them in
        // grid order joined by "、".
        String days = week[0] + "、" + week[1] + "、" + week[2] + "、" + week[4];
        assertEquals(days, text(setting, R.id.repeat_tv));

        // head and cover pictures
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(setting, R.id.radio_head_img_cdv);
        pickPicture(setting);
        click(setting, R.id.radio_cover_cdv);
        pickPicture(setting);

        // Back on the radio page, all three edits show after its reload.
        host.back();
        radio = host.runUntil(RadioActivity.class);
        host.run(500);
        assertEquals("阿青晚安", text(radio, R.id.radio_name_tv));
        assertEquals("睡前讲一个故事。", text(radio, R.id.radio_desc_tv));
        assertEquals(app().getString(R.string.radio_repeat_time_tips, days), text(radio, R.id.week_time_tv));
        // Both picture URLs now point into the server's file store, and no seed picture name is
        // left.
        String held = ask("/app/user/radio", "");
        String files = server().baseUrl().replace("/app", "/files/");
        assertTrue(held, held.contains("\"headImgUrl\":\"" + files) && held.contains("\"coverImgUrl\":\"" + files)
                && !held.contains("seed-head") && !held.contains("seed-cover"));
    }

    @Test
    public void theHostSetsTheVipFeeAndSeesItsMembers() throws IOException {
        // A listener joins over HTTP before the host logs in, so the member list read later
        // includes them.
        joinVip(PHONE, 31);
        RadioActivity radio = hostRadio();
        VipSettingActivity fee = open(radio, R.id.radio_member_tv, VipSettingActivity.class);
        // The fee shows as a decimal: the seed's 30 reads back as "30.0" and the typed 45 as
        // "45.0".
        assertEquals("30.0", text(fee, R.id.year_price_et));
        type(fee, R.id.year_price_et, "45");
        click(fee, R.id.save_btn);
        host.runUntil(RadioActivity.class);
        host.run(500);
        fee = open(radio, R.id.radio_member_tv, VipSettingActivity.class);
        assertEquals("45.0", text(fee, R.id.year_price_et));
        host.back();

        VipListActivity members = open(host.runUntil(RadioActivity.class), R.id.radio_vip_tv, VipListActivity.class);
        host.run(500);
        assertTrue(shown(members).toString(), shown(members).contains("小蓝"));
    }

    /** Another listener opens the radio's VIP membership (the listener's own app, over HTTP). */
    private static void joinVip(String phone, int radioId) throws IOException {
        // Logs the listener in with a fixed password value and pulls the token out with a regex;
        // (?s) lets the match span lines, and a reply with no token field would leave the whole
        // body as the token.
        String login = post("/app/user/login", "phone=" + phone + "&loginPwd=25d55ad283aa400af464c76d713c07ad");
        String token = login.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        String joined = post("/app/radio/open/members", "token=" + URLEncoder.encode(token, "UTF-8") + "&radioId=" + radioId);
        // A reCode of "0" in the reply marks the join as accepted.
        assertTrue(joined, joined.contains("\"reCode\":\"0\""));
    }

    /** The server's answer on this path to the user logged in in the app. */
    private static String ask(String path, String form) throws IOException {
        // The token of whoever is logged in in the app right now; it is URL-encoded so any
        // reserved characters survive the form.
        String token = URLEncoder.encode(UserManager.getInstance().getToken(), "UTF-8");
        // The form is joined with "&" only when it is not empty, so ask("/app/user/radio", "")
        // sends just "token=..." with the encoded token.
        return post(path, "token=" + token + (form.isEmpty() ? "" : "&" + form));
    }

    private static String post(String path, String form) throws IOException {
        // Every request is a form POST to the server's base URL with the path appended.
        HttpURLConnection http = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            // The form is written as UTF-8, matching how the token and other values are
            // URL-encoded.
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // HttpURLConnection throws an IOException here when the status is an error, so a
            // failed request fails the test rather than returning an error body.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void programmesAreListedUploadedRenamedAndRemoved() throws IOException {
        ProgramActivity programs = open(hostRadio(), R.id.radio_mine_program_tv, ProgramActivity.class);
        host.run(500);
        // The three seed programmes of the host's radio.
        assertTrue(shown(programs).toString(), shown(programs).containsAll(List.of("开播啦", "森林音乐会", "小河马的生日")));

        // upload: the audio picker hands back a file; its name is offered as the programme's
        host.run(350);
        programs.findViewById(R.id.upload_tv).performClick();
        // The upload tap must start a content picker for a result.
        Intent picker = shadowOf(programs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File audio = new File(app().getCacheDir(), "picked/lullaby.mp3");
        audio.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(audio)) {
            // 2048 zero bytes are enough to stand as the audio file for the upload.
            out.write(new byte[2048]);
        }
        shadowOf(programs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name is offered without the extension, so "lullaby.mp3" is offered as "lullaby".
        assertEquals("lullaby", ((EditText) dialog.findViewById(R.id.program_name_et)).getText().toString());
        ((EditText) dialog.findViewById(R.id.program_name_et)).setText("摇篮曲");
        dialog.findViewById(R.id.confirm_tv).performClick();
        host.run(1000);
        // The upload toast and the new row are both checked before moving on.
        assertEquals(app().getString(R.string.program_upload_success_tips), latestToast());
        assertTrue(shown(programs).toString(), shown(programs).contains("摇篮曲"));

        // rename the first
        RecyclerView list = programs.findViewById(R.id.program_rcv);
        // Rows are found by their title, since the list's order can change after an upload.
        rowWith(list, "开播啦").findViewById(R.id.rename_tv).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.program_name_et)).setText("开播第一期");
        dialog.findViewById(R.id.confirm_tv).performClick();
        host.run(500);
        assertTrue(shown(programs).contains("开播第一期"));

        // remove the second
        rowWith(list, "森林音乐会").findViewById(R.id.remove_tv).performClick();
        // Removal goes through a confirm dialog, taken here as the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        host.run(500);
        assertEquals(app().getString(R.string.program_remove_success_tips), latestToast());
        assertFalse(shown(programs).contains("森林音乐会"));

        // what the server now holds, read again
        host.back();
        programs = open(host.runUntil(RadioActivity.class), R.id.radio_mine_program_tv, ProgramActivity.class);
        host.run(500);
        List<String> now = shown(programs);
        assertTrue(now.toString(), now.containsAll(List.of("开播第一期", "小河马的生日", "摇篮曲")));
        assertFalse(now.contains("森林音乐会"));
        assertFalse(now.contains("开播啦"));
    }

    private static View rowWith(RecyclerView list, String title) {
        // Only children the RecyclerView has laid out are searched, so a row scrolled off screen
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.program_name_tv);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // No matching row fails the test with the missing title in the message.
        throw new AssertionError("no row " + title);
    }
}
