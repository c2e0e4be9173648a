package com.talviren.bluervoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of running the app under Robolectric, as Android would: the server stand-in on
 * loopback with the app pointed at it, the launcher activity started with the launcher intent, the
 * main looper and the app's timers run, each activity the app starts opened on top, a finished one
 * closed with its result handed back. Also reads what the screen shows and saves it as a PNG.
 */
public class AppHost {
    private static StubServer server;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private Activity last;

    /** Starts the stand-in and points the app at it; before the application is created. */
    public static StubServer startServer(int port) throws IOException {
        server = StubServer.start(port);
        System.setProperty("bluervoice.baseUrl", server.baseUrl());
        return server;
    }

    public static StubServer server() {
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Starts the manifest's launcher activity with the launcher intent. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity launch(Intent intent) {
        open(intent, -1);
        return run(0);
    }

    /** The activity on top. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the app for this long (its looper, its timers on their own threads), opening the
     * activities it starts and closing the ones it finishes; returns the activity on top.
     */
    public Activity run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean changed = true;
            while (changed) {
                // The queue of started activities is the process's: any activity's shadow reads it.
                ShadowActivity.IntentForResult started = shadowOf(last).getNextStartedActivityForResult();
                changed = started != null;
                if (changed) {
                    open(started.intent, started.requestCode);
                }
                changed |= closeFinished();
                shadowOf(Looper.getMainLooper()).idle();
            }
            sleep(10);
        } while (System.currentTimeMillis() < end);
        return top();
    }

    /** Runs the app until the activity on top is of this class, for at most ten seconds. */
    public <T extends Activity> T runUntil(Class<T> type) {
        long end = System.currentTimeMillis() + 10000;
        while (!type.isInstance(top()) && System.currentTimeMillis() < end) {
            run(20);
        }
        if (!type.isInstance(top())) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + top());
        }
        return type.cast(top());
    }

    /** Presses back on the activity on top. */
    public Activity back() {
        top().onBackPressed();
        return run(0);
    }

    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started an activity it doesn't have: " + intent, e);
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (stack.size() > 0) {
            stack.get(stack.size() - 1).stop();
        }
        stack.add(controller);
        requestCodes.add(requestCode);
        last = controller.get();
    }

    /** Closes every finished activity, handing its result to the one below; true if any. */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            if (wasTop) {
                stack.get(i).pause().stop();
            }
            stack.get(i).destroy();
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            if (wasTop && i > 0) {
                ActivityController<? extends Activity> below = stack.get(i - 1);
                if (requestCode >= 0) {
                    shadowOf(below.get()).receiveResult(new Intent(activity.getIntent()),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                below.restart().resume();
            }
            closed = true;
        }
        return closed;
    }

    /** The texts the screen shows, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file (needs native graphics). */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
