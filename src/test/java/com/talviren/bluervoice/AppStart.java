package com.talviren.bluervoice;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the server stand-in, then the app as Android starts it (MyApplication from the
 * manifest, the launcher activity with the launcher intent), run for a few seconds; prints what
 * the screen shows and saves it as target/start.png. Not a test: run it with
 * mvn -B test -Dtest=AppStart [-Dstart.port=8080] [-Dstart.seconds=3]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer(Integer.getInteger("start.port", 0));
        System.out.println("Server stand-in: " + AppHost.server().baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity screen = host.run(1000L * Integer.getInteger("start.seconds", 3));
        File png = new File("target/start.png");
        AppHost.savePng(screen, png);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("Saved: " + png.getAbsolutePath());
    }
}
