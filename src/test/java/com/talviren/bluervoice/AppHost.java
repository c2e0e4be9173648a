package com.talviren.bluervoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric, as Android would: the server stand-in on
 * loopback with the app pointed at it, the launcher activity started with the launcher intent, the
 * main looper and the app's timers run, each activity the app starts opened on top, a finished one
 * closed with its result handed back, each service the app starts or binds created and run. Also reads what the screen shows and saves it as a PNG.
 */
public class AppHost {
    private static StubServer server;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private Activity last;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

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

    /** The app's singletons, which a new process would start without. */
    private static final String[] SINGLETONS = {
        "com.talviren.httplib.own.HttpHelper", "com.talviren.httplib.image.ImageHelper",
        "com.talviren.bluervoice.intercom.record.RecordManager",
        "com.talviren.bluervoice.music_service.MusicPlayerService",
        "com.talviren.bluervoice.manager.UserManager", "com.talviren.bluervoice.manager.VideoManager",
        "com.talviren.bluervoice.manager.MusicManager", "com.talviren.bluervoice.manager.AudiosManager",
        "com.talviren.bluervoice.manager.MediaManager", "com.talviren.bluervoice.MyApplication",
        "com.talviren.bluervoice.utils.AlertUtils", "com.talviren.bluervoice.utils.SharePreferenceUtils",
    };

    /** Ends the app's process: the next test's app starts without the singletons of this one. */
    public void endProcess() throws ReflectiveOperationException {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Starts the manifest's launcher activity with the launcher intent. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity launch(Intent intent) {
        bindableServices();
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
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (service != null) {
                    service(service.getComponent().getClassName()).startCommand(0, 1);
                    changed = true;
                }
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

    /**
     * Creates the app's declared services that can be bound, so that a bind reaches the binder
     * their onBind returns, as Android's would.
     */
    private void bindableServices() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo declared : info.services) {
                if (IntentService.class.isAssignableFrom(Class.forName(declared.name))) {
                    continue;
                }
                ComponentName name = new ComponentName(app, declared.name);
                IBinder binder = service(declared.name).get().onBind(new Intent().setComponent(name));
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's service of this class, created on first use. */
    private ServiceController<? extends Service> service(String className) {
        ServiceController<? extends Service> controller = services.get(className);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError("the app started a service it doesn't have: " + className, e);
            }
            services.put(className, controller);
        }
        return controller;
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
