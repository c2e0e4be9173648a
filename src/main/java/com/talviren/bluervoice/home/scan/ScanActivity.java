/*
 * Scans QR codes with the camera or decodes them from a picked gallery image, keeping the screen
 * on while open. It finishes at once when camera or storage permission is lacking. Otherwise it
 * shows a CaptureFragment in scan_container and makes this activity its result listener. Both
 * camera and gallery results go through handleScanResult, which reads the text as JSON QrCodeDto.
 * Text that can't be read that way is shown in a dialog with an option to copy it. A code accepted
 * as valid parks its fragment in captureFragment, and onResume then restarts scanning.
 */
package com.talviren.bluervoice.home.scan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.GalleryManager;
import com.talviren.bluervoice.utils.AlertUtils;
import com.talviren.httplib.http.util.LoadingManager;
import com.talviren.httplib.own.dto.QrCodeDto;
import com.talviren.httplib.own.type.QrCodeType;
import com.talviren.zxing.CaptureFragment;
import com.talviren.zxing.decode.QRCodeDecoder;
import com.google.gson.Gson;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_scan)
public class ScanActivity extends BaseActivity implements CaptureFragment.OnResultListener,
        QRCodeDecoder.OnDecodeResultListener {

    private LoadingManager loadingManager;
    private GalleryManager galleryManager;
    private ClipboardManager clipboardManager;

    /**
     * Set only when a camera scan is accepted as valid; onResume restarts it and clears it again.
     */
    private CaptureFragment captureFragment;

    /**
     * The tab view that is selected now; a tap on it again is ignored.
     */
    private View selectedTab;

    /**
     * Returns the fragment for tag and makes it the visible one. If the visible fragment already
     * has that tag, it is returned unchanged. Otherwise that fragment is hidden, and the tagged
     * fragment is shown if it exists or created from c by reflection and added. Returns null when
     * c or tag is null, or when creation throws.
     */
    private Fragment switchFragment(Class c, String tag) {
        Fragment mf = null;
        if (c != null && tag != null) {
            Fragment of = findActiveFragment();
            boolean hide = false;
            if (of != null) {
                mf = of;
                if (!(hide = tag.equals(of.getTag()))) {
                    beginTransaction(false).hide(of).commit();
                }
            }
            if (!hide) {
                mf = getSupportFragmentManager().findFragmentByTag(tag);
                if (mf != null) {
                    beginTransaction(false).show(mf).commit();
                } else {
                    try {
                        mf = (Fragment) c.newInstance();
                        beginTransaction(false).add(R.id.scan_container, mf, tag).commit();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }
        return mf;
    }

    @SuppressLint({"CommitTransaction", "PrivateResource"})
    private FragmentTransaction beginTransaction(boolean isAnimated) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every caller here passes false, so transactions run without animation.
        if (isAnimated) {
            transaction.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_shrink_fade_out_from_bottom);
        }
        return transaction;
    }

    @Event({R.id.scan_code, R.id.scan_save})
    private void onClick(View view) {
        // Taps on the already-selected tab, or a null view, do nothing.
        if (view != null && !view.equals(selectedTab)) {
            switch (view.getId()) {
                case R.id.scan_code:
                    if (selectedTab != null) {
                        selectedTab.setSelected(false);
                    }
                    selectedTab = view;
                    selectedTab.setSelected(true);
                    break;
                default:
                    break;
            }

            Fragment fragment = null;
            Class fragmentClass = null;
            // Only scan_code maps to a class. scan_save leaves it null, so switchFragment returns
            // null and no fragment changes.
            switch (view.getId()) {
                case R.id.scan_code:
                    fragmentClass = CaptureFragment.class;
                    break;
                default:
                    break;
            }
            // The tag is the view id as text, which lets onCreate parse it back to reselect the
            // tab.
            fragment = switchFragment(fragmentClass, String.valueOf(view.getId()));
            if (fragment != null && fragment instanceof CaptureFragment) {
                ((CaptureFragment) fragment).setOnResultListener(this);
            }
        }
    }

    @Event(R.id.title_right_text)
    private void onGalleryClick(View view) {
        // The picker opens only when lacksPermissions reports false for both storage permissions.
        if (!getPermissionManager().lacksPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getGalleryManager().pickImage(this);
        }
    }

    /**
     * Returns the first visible fragment and hides any others that are visible, so at most one is
     * left showing. Returns null when the manager has none.
     */
    private Fragment findActiveFragment() {
        Fragment fragment = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (!f.isHidden()) {
                    if (fragment == null) {
                        fragment = f;
                    } else {
                        getSupportFragmentManager().beginTransaction().hide(f).commit();
                    }
                }
            }
        }
        return fragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 不休眠屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The keep-screen-on flag is added before the base onCreate runs.
        super.onCreate(savedInstanceState);

        if (getPermissionManager().lacksPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finish();
        } else {
            Fragment fragment = findActiveFragment();

            boolean hide = false;
            if (fragment != null) {
                // A fragment that survived recreation is reselected through its numeric tag. A tag
                // that fails to parse throws, and the catch falls back to the scan tab.
                try {
                    hide = true;
                    onClick(findViewById(Integer.parseInt(fragment.getTag())));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    hide = false;
                }
            }

            if (!hide) {
                onClick(findViewById(R.id.scan_code));
            }

            // Runs after the tab setup, so the container ends with a CaptureFragment that has this
            // activity as its listener.
            showCaptureFragment(R.id.scan_container);
        }
    }

    @Override
    protected void onResume() {
        if (captureFragment != null) {
            // Restarts the fragment parked by a valid scan once, then forgets it so a later resume
            // does not restart it again.
            captureFragment.restartScan();
            captureFragment = null;
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery manager sees the result first, so a picked image reaches the decoder.
        getGalleryManager().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLoading() {
        if (loadingManager == null) {
            loadingManager = new LoadingManager(this);
        }
        // Shows the scanning message; onDecodeResult dismisses it when decoding ends.
        loadingManager.setMessage((CharSequence) getString(R.string.scan_hint_doing));
        loadingManager.show();
    }

    @Override
    public void initContent() {
    }

    @Override
    public void onScanResult(final CaptureFragment fragment, final String content) {
        // A false result means the text is not a QR code payload. The raw content is shown
        // instead; the copy button puts it on the clipboard, and the other button or cancelling
        // restarts scanning.
        if (!handleScanResult(fragment, content)) {
            AlertUtils.getInstance(this)
                    .showCancelableDialog(getString(R.string.scan_result), content, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipData clipData = ClipData.newPlainText("text", content);
                            getClipboardManager().setPrimaryClip(clipData);
                            showToastResource(R.string.scan_hint_copy_success);
                        }
                    }, getString(R.string.scan_button_copy), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.restartScan();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // 重新扫码
                            fragment.restartScan();
                        }
                    });
        }
    }

    @Override
    public void onDecodeResult(final String content) {
        // The loading dialog is closed before the result is checked, so it never stays up after a
        // failed decode.
        if (loadingManager != null) {
            loadingManager.dismiss();
        }
        // Null or empty text means no code was found in the image.
        if (content != null && !content.isEmpty()) {
            if (!handleScanResult(null, content)) {
                AlertUtils.getInstance(this)
                        .showDialog(getString(R.string.scan_result), content, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipData clipData = ClipData.newPlainText("text", content);
                                getClipboardManager().setPrimaryClip(clipData);
                                showToastResource(R.string.scan_hint_copy_success);
                            }
                        }, getString(R.string.scan_button_copy), new DialogInterface.OnClickListener() {
                            // No camera fragment is involved in a gallery decode, so there is
                            // nothing to restart here.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        } else {
            showToastResource(R.string.scan_hint_scan_failure);
        }
    }

    /**
     * 处理扫描结果、或识别图片结果
     */
    public boolean handleScanResult(CaptureFragment fragment, String content) {
        QrCodeDto dto = null;
        try {
            Gson gson = new Gson();
            dto = gson.fromJson(content, QrCodeDto.class);
            if (dto != null) {
                String hint = getString(R.string.scan_hint_invalid);
                String type = dto.getType();
                boolean isValid = false;

                if (QrCodeType.GOODS_INFO.getValue().equals(type)) {
                    // 货品详情
                    int id = dto.getId();
                    // An id must be positive; for example, a goods code with id 0 is treated as
                    // invalid.
                    if (id > 0) {
                        isValid = true;
                    }
                } else if (QrCodeType.JUMP.getValue().equals(type)) {
                    // 跳转网址
                    String url = dto.getUrl();
                    // A jump code needs a non-empty URL to count as valid.
                    if (url != null && !url.isEmpty()) {
                        isValid = true;
                    }
                } else if (QrCodeType.PAYMENT.getValue().equals(type)) {
                    // 付款
                    int id = dto.getId();
                    if (id > 0) {
                    }
                } else if (QrCodeType.AR.getValue().equals(type)) {
                    // AR
                }

                if (!isValid) {
                    showToast(hint);
                    if (fragment != null) {
                        fragment.restartScan();
                    }
                } else {
                    // Stores the fragment, which may be null for a gallery result, so onResume can
                    // restart scanning.
                    captureFragment = fragment;
                }
            }
        } catch (Exception ignored) {
        }
        return dto != null;
    }

    /**
     * Reuses the last CaptureFragment the manager already holds, or creates one. It then attaches
     * this activity as its listener and puts it in the given container, replacing what is there.
     */
    public void showCaptureFragment(@IdRes int id) {
        CaptureFragment fragment = null;
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment f : fragments) {
                if (f instanceof CaptureFragment) {
                    fragment = (CaptureFragment) f;
                }
            }
        }
        if (fragment == null) {
            fragment = new CaptureFragment();
        }
        fragment.setOnResultListener(this);
        manager.beginTransaction().replace(id, fragment).commit();
    }

    public GalleryManager getGalleryManager() {
        if (galleryManager == null) {
            galleryManager = new GalleryManager();
            // A picked image's path goes to the decoder, whose result comes back through
            // onDecodeResult.
            galleryManager.setResultListener(new GalleryManager.OnGalleryResultListener() {
                @Override
                public void onResult(Uri uri, String path) {
                    QRCodeDecoder.decodeQRCode(path, ScanActivity.this);
                }
            });
        }
        return galleryManager;
    }

    public ClipboardManager getClipboardManager() {
        // Looked up once from the system service and reused for later copies.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }
}
