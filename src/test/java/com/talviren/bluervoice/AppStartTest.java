package com.talviren.bluervoice;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.InflateException;

import com.talviren.bluervoice.fm.FmFragment;
import com.talviren.bluervoice.home.HomeFragment;
import com.talviren.bluervoice.intercom.IntercomFragment;
import com.talviren.bluervoice.listen.ListenFragment;

import com.talviren.bluervoice.login.GuideActivity;
import com.talviren.bluervoice.login.LoginActivity;
import com.talviren.bluervoice.mine.MineFragment;
import com.talviren.bluervoice.mine.address.AddressActivity;
import com.talviren.bluervoice.mine.baby.BabyActivity;
import com.talviren.bluervoice.mine.payment.PaymentDetailActivity;
import com.talviren.bluervoice.taegyo.TaegyoFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The app started from its launcher, its tabs and the Mine page's rows.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void aFirstStartShowsTheGuide() {
        host.launch();
        // Without the first-run preference that startPastGuide sets, 1700 ms of running lets the
        // splash hand over, and the guide must then be on top.
        assertTrue(host.run(1700) instanceof GuideActivity);
    }

    @Test
    public void aLaterStartShowsTheLoginScreen() {
        assertTrue(startPastGuide() instanceof LoginActivity);
    }

    @Test
    public void eachTabOpensItsFragment() {
        MainActivity main = logIn();
        int[] tabs = {R.id.tab_listen_rb, R.id.tab_intercom_rb, R.id.tab_fm_rb, R.id.tab_taegyo_rb, R.id.tab_mine_rb,
            R.id.tab_home_rb};
        Class<?>[] fragments = {ListenFragment.class, IntercomFragment.class, FmFragment.class, TaegyoFragment.class,
            MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            // Each tab's fragment is looked up by the tab's id turned into a string tag, so the
            // app must add it under that tag; isVisible then checks that it is the one on show and
            // not only added.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabs[i]));
            assertTrue(fragments[i].isInstance(shown));
            assertTrue(shown.isVisible());
        }
    }

    @Test
    public void eachMineRowOpensItsScreen() {
        MainActivity main = logIn();
        click(main, R.id.tab_mine_rb);
        int[] rows = {R.id.mine_address_tv, R.id.mine_baby_tv, R.id.mine_pay_detail_tv};
        Class<?>[] screens = {AddressActivity.class, BabyActivity.class, PaymentDetailActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertTrue(screens[i].isInstance(host.top()));
            // back() finishes the row's screen; the host closes it and resumes the activity below,
            // so the same MainActivity instance must return.
            assertSame(main, host.back());
        }
    }

    @Test
    public void everyDeclaredScreenOpensWithItsResources() throws Exception {
        logIn();
        List<String> missing = new ArrayList<>();
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES);
        for (ActivityInfo declared : info.activities) {
            try {
                // Each declared activity is started on top of the logged-in stack with only its
                // class name set, so screens that need extras may fail for other reasons.
                host.launch(new Intent().setClassName(app(), declared.name));
            } catch (RuntimeException e) {
                // Only failures whose cause chain holds a missing resource or a failed inflation
                // are gathered; any other runtime error is let pass.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    if (t instanceof Resources.NotFoundException || t instanceof InflateException) {
                        missing.add(declared.name + ": " + t);
                        break;
                    }
                }
            }
        }
        // The message lists every screen with a missing resource at once instead of stopping at
        // the first.
        assertTrue(missing.toString(), missing.isEmpty());
    }
}
