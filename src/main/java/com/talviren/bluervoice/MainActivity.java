/*
 * Hosts the app's tab screens. Each radio button id maps to one fragment, which is created the
 * first time its tab is opened, tagged with the id, and afterwards only shown or hidden. Push
 * payloads arrive either as local broadcasts or through onNewIntent and go through handlePushDto,
 * which pulses an unread badge over the intercom tab and forwards the payload to the intercom
 * fragment once it exists. Play-status changes from BaseActivity are passed on to the home, listen
 * and intercom fragments. initContent, called from BaseActivity.onCreate, registers three
 * receivers that onDestroy unregisters, and also starts push, update checking and MusicManager.
 */
package com.talviren.bluervoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.fm.FmFragment;
import com.talviren.bluervoice.home.HomeFragment;
import com.talviren.bluervoice.intercom.IntercomFragment;
import com.talviren.bluervoice.listen.ListenFragment;
import com.talviren.bluervoice.listen.album.AlbumDetailActivity;
import com.talviren.bluervoice.manager.MusicManager;
import com.talviren.bluervoice.mine.MineFragment;
import com.talviren.bluervoice.taegyo.TaegyoFragment;
import com.talviren.bluervoice.music_service.KeepLiveActivity;
import com.talviren.bluervoice.pushservice.MyIntentService;
import com.talviren.bluervoice.pushservice.MyPushService;
import com.talviren.bluervoice.utils.UpdateUtils;
import com.talviren.httplib.own.dto.GetuiPushDto;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.parent_rg)
    RadioGroup tabGroup;
    @ViewInject(R.id.unread_msg_iv)
    ImageView unreadBadge;
    @ViewInject(R.id.tab_intercom_rb)
    RadioButton intercomTab;
    /**
     * Kept only for the tabs whose fragments receive push or play-status calls; each stays null
     * until its tab is first opened.
     */
    private IntercomFragment intercomFragment;
    private HomeFragment homeFragment;
    private ListenFragment listenFragment;
    private UpdateUtils updateUtils;

    /**
     * Registered for both SCREEN_OFF and USER_PRESENT, but only SCREEN_OFF opens KeepLiveActivity;
     * USER_PRESENT falls through the check with no effect.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                startActivity(new Intent().setClass(context, KeepLiveActivity.class));
            }
        }
    };
    /**
     * Delivered through LocalBroadcastManager, so only senders in this process reach it; on
     * receipt every tracked activity is finished and the login screen is opened.
     */
    private BroadcastReceiver loginTimeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talviren.bluervoice.LOGIN_TIMEOUT".equals(intent.getAction())) {
                getMyApplication().logoutToLogin();
            }
        }
    };
    /**
     * The payload travels under the same key as the action string; a missing extra gives null,
     * which handlePushDto ignores.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talviren.bluervoice.ACTION_GETUIPUSHDTO".equals(intent.getAction())) {
                GetuiPushDto getuiPushDto = (GetuiPushDto) intent.getSerializableExtra("com.talviren.bluervoice.ACTION_GETUIPUSHDTO");
                handlePushDto(getuiPushDto);
            }
        }
    };

    /**
     * Called from switchTab with a transaction that already holds hide operations for the other
     * tabs, so the add and the hides land in one commit. The tag String.valueOf(tabId) is what
     * switchTab later matches to reuse the fragment. An id with no case leaves fragment null, and
     * the transaction is then never committed.
     */
    private void addTabFragment(int tabId, FragmentTransaction transaction) {
        BaseFragment fragment = null;
        switch (tabId) {
            case R.id.tab_listen_rb:
                fragment = new ListenFragment();
                listenFragment = (ListenFragment) fragment;
                break;
            case R.id.tab_intercom_rb:
                fragment = new IntercomFragment();
                intercomFragment = (IntercomFragment) fragment;
                // Creating the intercom tab means it is being opened, so any pending unread mark
                // is cleared.
                hideUnreadBadge();
                break;
            case R.id.tab_fm_rb:
                fragment = new FmFragment();
                break;
            case R.id.tab_mine_rb:
                fragment = new MineFragment();
                break;
            case R.id.tab_taegyo_rb:
                fragment = new TaegyoFragment();
                break;
            case R.id.tab_home_rb:
                fragment = new HomeFragment();
                homeFragment = (HomeFragment) fragment;
                break;
            default:
                break;
        }
        if (fragment != null) {
            transaction.add(R.id.main_content, fragment, String.valueOf(tabId));
            transaction.commit();
        }
    }

    /**
     * The badge shows when the intercom fragment was never created or is currently hidden, so a
     * push that arrives while the intercom tab is visible does not mark it unread; the payload
     * itself is forwarded only when the fragment exists.
     */
    private void handlePushDto(GetuiPushDto getuiPushDto) {
        if (getuiPushDto != null) {
            if (intercomFragment == null || intercomFragment.isHidden()) {
                showUnreadBadge();
            }
            if (intercomFragment != null) {
                intercomFragment.onGetuiPush(getuiPushDto);
            }
        }
    }

    /**
     * Every fragment in the manager is visited: the one whose tag equals the id is shown and all
     * others are hidden. If none matched, the same transaction goes to addTabFragment, which
     * commits it; otherwise it is committed here.
     */
    private void switchTab(int tabId) {
        if (tabId == R.id.tab_intercom_rb) {
            hideUnreadBadge();
        }
        boolean isAdd = false;
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        FragmentTransaction transaction = manager.beginTransaction();
        // getFragments can be null or empty before any fragment was added, as on the first call
        // from initContent.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (String.valueOf(tabId).equals(fragment.getTag())) {
                    transaction.show(fragment);
                    isAdd = true;
                } else {
                    transaction.hide(fragment);
                }
            }
        }
        if (!isAdd) {
            addTabFragment(tabId, transaction);
        } else {
            transaction.commit();
        }
    }

    /**
     * The activity's own intent, with all its extras, is reused; launchActivityForResult retargets
     * that object to AlbumDetailActivity in place.
     */
    private void openAlbumFromIntent() {
        Intent intent = getIntent();
        String albumId = intent.getStringExtra("com.talviren.bluervoice.EXTRA_ALBUM_ID");
        if (albumId != null && !TextUtils.isEmpty(albumId)) {//只要传过来值，就跳转
            launchActivityForResult(AlbumDetailActivity.class, intent, 0);
        }
    }

    /**
     * The tab's size and position are zero until the first layout pass, so the badge margin is
     * computed in a one-shot global layout listener.
     */
    private void positionUnreadBadge() {
        intercomTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //!!!最重要的一步 这个是作用防止这个方法被调用两次
                intercomTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unreadBadge.getLayoutParams();
                // The left margin is the tab's x plus 18/30 of its width in integer math, and the
                // top margin is a fifth of its height: for x 300, width 150 and height 100 this
                // gives 300 + 90 = 390 and 20.
                params.setMargins((int) (intercomTab.getX() + intercomTab.getWidth() * 18 / 30), intercomTab.getHeight() / 5, 0, 0);
                unreadBadge.setLayoutParams(params);
            }
        });
    }

    private void showUnreadBadge() {
        unreadBadge.setVisibility(View.VISIBLE);
        // Scales up to 1.3 times around the badge centre; with REVERSE and four repeats it runs
        // five 500 ms passes (grow, shrink, grow, shrink, grow), 2.5 s in all.
        ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f);
        mScaleAnimation.setDuration(500);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);//循环放大缩小
        mScaleAnimation.setRepeatCount(4);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        unreadBadge.startAnimation(mScaleAnimation);
    }

    private void hideUnreadBadge() {
        // Clearing first stops a pulse still running from showUnreadBadge.
        unreadBadge.clearAnimation();
        unreadBadge.setVisibility(View.GONE);
    }

    private void registerScreenOffReceiver() {
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    private void unregisterScreenOffReceiver() {
        unregisterReceiver(screenOffReceiver);
    }

    private void registerLoginTimeoutReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talviren.bluervoice.LOGIN_TIMEOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginTimeoutReceiver, filter);
    }

    private void unregisterLoginTimeoutReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginTimeoutReceiver);
    }

    private void registerPushReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("com.talviren.bluervoice.ACTION_GETUIPUSHDTO"));
    }

    private void unregisterPushReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }

    /**
     * Status "0" calls onPlayStart on each fragment created so far; any other value, null
     * included, calls onPlayStop. BaseActivity routes broadcasts here only when no rhythm view was
     * injected.
     */
    @Override
    public void onPlayStatusChanged(String status) {
        super.onPlayStatusChanged(status);
        if ("0".equals(status)) {
            if (homeFragment != null)
                homeFragment.onPlayStart();
            if (listenFragment != null)
                listenFragment.onPlayStart();
            if (intercomFragment != null)
                intercomFragment.onPlayStart();
        } else {
            if (homeFragment != null)
                homeFragment.onPlayStop();
            if (listenFragment != null)
                listenFragment.onPlayStop();
            if (intercomFragment != null)
                intercomFragment.onPlayStop();
        }
    }

    /**
     * Runs from BaseActivity.onCreate after view injection. The home tab is shown by calling
     * switchTab directly, before the checked-change listener is attached, and the badge layout
     * listener is added before the push receiver is registered.
     */
    @Override
    public void initContent() {
        positionUnreadBadge();
        openAlbumFromIntent();
        //个推
        PushManager.getInstance().initialize(this.getApplicationContext(), MyPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), MyIntentService.class);
        registerPushReceiver();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        switchTab(R.id.tab_home_rb);
        tabGroup.setOnCheckedChangeListener(MainActivity.this);
        registerScreenOffReceiver();
        updateUtils = new UpdateUtils(this);
        updateUtils.checkUpdate(false);
        MusicManager.getInstance().init(this);
        registerLoginTimeoutReceiver();
    }

    /**
     * Sends the task to the home screen instead of finishing, so the tabs and receivers stay
     * alive; BaseActivity's finish-on-back is not reached.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switchTab(checkedId);
    }

    /**
     * Mirrors the registrations in initContent; updateUtils is created there, so this relies on
     * initContent having run.
     */
    @Override
    protected void onDestroy() {
        unregisterPushReceiver();
        unregisterScreenOffReceiver();
        unregisterLoginTimeoutReceiver();
        updateUtils.cancel();
        MusicManager.getInstance().unbind();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GetuiPushDto pushDto = (GetuiPushDto) intent.getSerializableExtra("com.talviren.bluervoice.ACTION_GETUIPUSHDTO");
        handlePushDto(pushDto);
        // checking the tab switches to it (onCheckedChanged); switching again added a second fragment
        intercomTab.setChecked(true);
    }
}
