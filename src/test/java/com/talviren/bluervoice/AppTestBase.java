package com.talviren.bluervoice;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.bluervoice.utils.SharePreferenceUtils;
import com.talviren.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app from its start against the server stand-in, with a few steps a person takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A user of the stand-in's seed data. */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "12345678";

    protected final AppHost host = new AppHost();
    private static long lastClick;
    private int toastsAtClick;

    @BeforeClass
    public static void startServer() throws Exception {
        if (Boolean.getBoolean("show.log")) {
            ShadowLog.stream = System.out;
        }
        AppHost.startServer(0);
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @After
    public void endProcess() throws Exception {
        host.endProcess();
    }

    protected static StubServer server() {
        return AppHost.server();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as after its first run: the splash leads to the login screen. */
    protected Activity startPastGuide() {
        SharePreferenceUtils.getInstance(app()).put("com.talviren.bluervoice.SHARE_APP_FIRST", true);
        host.launch();
        return host.run(1700);
    }

    /** From the start, logs in with phone and password and reaches the main screen. */
    protected MainActivity logIn(String phone, String password) {
        Activity login = startPastGuide();
        type(login, R.id.phone_et, phone);
        type(login, R.id.pwd_et, password);
        click(login, R.id.login_confirm_iv);
        return host.runUntil(MainActivity.class);
    }

    protected MainActivity logIn() {
        return logIn(PHONE, PASSWORD);
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected Activity click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " on " + activity);
        }
        return click(view);
    }

    /** Clicks as a person does: xUtils drops a click that comes within 300 ms of the one before. */
    protected Activity click(View view) {
        long wait = lastClick + 320 - System.currentTimeMillis();
        if (wait > 0) {
            host.run(wait);
        }
        toastsAtClick = ShadowToast.shownToastCount();
        view.performClick();
        lastClick = System.currentTimeMillis();
        return host.run(0);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The latest toast. The app's ToastUtil shows it from a thread of its own, so this waits (at
     * most two seconds) for a toast newer than the last click.
     */
    protected String latestToast() {
        long end = System.currentTimeMillis() + 2000;
        while (ShadowToast.shownToastCount() <= toastsAtClick && System.currentTimeMillis() < end) {
            host.run(20);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        return toast == null ? null : toast.toString();
    }
}
