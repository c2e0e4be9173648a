package com.talviren.bluervoice;

import static org.junit.Assert.assertTrue;

import com.talviren.bluervoice.login.GuideActivity;
import com.talviren.bluervoice.login.LoginActivity;

import org.junit.Test;

/**
 * The app started from its launcher.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void aFirstStartShowsTheGuide() {
        host.launch();
        assertTrue(host.run(1700) instanceof GuideActivity);
    }

    @Test
    public void aLaterStartShowsTheLoginScreen() {
        assertTrue(startPastGuide() instanceof LoginActivity);
    }

    @Test
    public void loggingInReachesTheMainScreen() {
        logIn();
    }
}
