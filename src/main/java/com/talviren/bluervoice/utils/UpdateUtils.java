/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the package to the app
 * cache with a progress dialog, verifies it and hands it to the system installer. checkUpdate
 * compares the installed versionCode with the server's number and calls showUpdateDialog, whose
 * download button runs downloadApk. The download callback checks the package name and signing
 * certificates with hasMatchingSignature before calling installApk. On failure or cancellation the
 * update dialog is shown again. cancel stops both requests and closes both dialogs, and closing
 * the progress dialog by any route also cancels the download.
 */
package com.talviren.bluervoice.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.util.Log;

import com.talviren.bluervoice.R;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.VersionDto;
import com.talviren.httplib.own.response.VersionResponse;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateUtils {

    private Activity activity;

    /**
     * Kept so that a failed or cancelled download can show the offer again; after
     * dismissUpdateDialog clears it, nothing is reshown.
     */
    private Dialog updateDialog = null;
    private ProgressDialog progressDialog;

    /**
     * Handles for the version check and the download, used by cancel and cancelDownload to stop
     * them.
     */
    private Callback.Cancelable versionRequest;
    private Callback.Cancelable downloadRequest;

    /**
     * Every download targets this same file in the app's own cache, where no other app can
     * replace it between the signature check and the install.
     */
    private String apkPath;

    public UpdateUtils(Activity activity) {
        this.activity = activity;
        apkPath = new File(activity.getCacheDir(), "update.apk").getAbsolutePath();
    }

    private Activity getActivity() {
        return activity;
    }


    /**
     * 检查更新
     */
    public void checkUpdate(final boolean showLoading) {
        versionRequest = HttpHelper.getOtherRequest().getVersionInfo(new ResultCallback<VersionResponse>(getActivity()) {

            @Override
            public boolean onResultStart() {
                // Returns the caller's flag to the callback's start hook; the same flag decides
                // whether an up-to-date result is reported.
                return showLoading;
            }

            @Override
            public void onResultSuccess(VersionResponse response) {
                super.onResultSuccess(response);
                VersionDto version = response.getVersionInfo();
                if (version != null) {
                    PackageManager manager = getActivity().getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                        // The offer appears only when the server number is strictly higher.
                        // Installed 12 against server 13 shows the dialog, while 13 against 13
                        // shows the latest-version toast, and only when showLoading is true. A
                        // null version info does nothing.
                        if (info.versionCode < version.getVersionNo().intValue()) {
                            showUpdateDialog(version);
                        } else if (showLoading) {
                            ToastUtil.show(getActivity().getApplication(), getActivity().getString(R.string.version_is_latest));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 显示更新对话框
     *
     * @param version
     */
    private void showUpdateDialog(final VersionDto version) {
        // The message resource takes two arguments: the version name and the version date
        // formatted by DateStampUtils.
        updateDialog = AlertUtils.getInstance(getActivity()).createDialog(
                getActivity().getString(R.string.version_dialog_title),
                getActivity().getString(R.string.version_dialog_msg, version
                        .getVersionName(), DateStampUtils.formatDateTime(version
                        .getVersionDate().longValue())),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(version.getVersionUrl(), version
                                .getSize().longValue());
                    }
                }, getActivity().getString(R.string.version_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When getIsForce equals "0", the cancel button finishes the activity; any
                        // other value, including null, only dismisses the dialog and clears its
                        // reference.
                        if ("0".equals(version.getIsForce())) {
                            getActivity().finish();
                        } else {
                            dismissUpdateDialog();
                        }
                    }
                }, getActivity().getString(R.string.cancel));
    }

    /**
     * 安装apk
     *
     * @param apk
     */
    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //android 7.0适配
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the installer gets a content URI from a FileProvider whose authority is
            // the package name plus ".provider". That provider must be declared and must expose
            // the cache folder holding apkPath, or getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", apk);
            // Grants the installer read access to that URI for this intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            Log.e(getClass().getSimpleName(), "installApk: 23");
            // Before Android 7 the installer reads the file by its path.
            apk.setReadable(true, false);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");

        }
        getActivity().startActivity(intent);
    }

    /**
     * 下载apk
     */
    private void downloadApk(final String url, long fileSize) {
        // Closing an earlier progress dialog fires its dismiss listener, which cancels any
        // download still running before a new one starts.
        dismissProgress();

        String sdCardState = Environment.getExternalStorageState();
        // A download goes ahead only when external storage is mounted and the cache folder has
        // room for fileSize bytes; each failed check shows its own toast.
        if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.version_download_no_sdcard);
            return;
        }
        if (!hasEnoughSpace(fileSize)) {
            return;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getActivity().getString(
                R.string.version_download_downloading1));
        progressDialog.show();
        // The back key, onFinished and cancel all dismiss this dialog, so each of them also calls
        // cancelDownload.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelDownload();
            }
        });

        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(apkPath);

        downloadRequest = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is kept in kilobytes so that it fits an int: a total of 2,097,152 bytes
                // gives max 2048, and 1,048,576 bytes received gives progress 1024. An unknown
                // total of zero or less leaves the bar unchanged.
                if (total > 0) {
                    progressDialog
                            .setMessage(getActivity()
                                    .getString(
                                            R.string.version_download_downloading2));
                    progressDialog.setMax((int) (total / 1024));
                    progressDialog.setProgress((int) (current / 1024));
                }
            }

            @Override
            public void onSuccess(File result) {
                if (result != null && result.exists()) {
                    // A package that fails the check is deleted and routed through onError, which
                    // shows the failure toast and the update offer again.
                    if (!hasMatchingSignature(result)) {
                        result.delete();
                        onError(new IOException("Package signature does not match!"), true);
                        return;
                    }
                    showToast(R.string.version_download_success);
                    // Install errors, such as a FileProvider misconfiguration, are only printed;
                    // the success toast has already been shown.
                    try {
                        installApk(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    onError(new IOException("File is not exits!"), true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                showToast(R.string.version_download_failed);
                if (updateDialog != null) {
                    updateDialog.show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (updateDialog != null) {
                    updateDialog.show();
                }
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel and closes the progress dialog; its dismiss
                // listener then calls cancelDownload on the request.
                dismissProgress();
            }
        });
    }


    /**
     * 校验apk的包名与签名是否与当前应用一致
     */
    private boolean hasMatchingSignature(File apk) {
        PackageManager manager = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        try {
            // Reads the downloaded archive's package name and signatures without installing it; a
            // null result means the file could not be parsed.
            PackageInfo archive = manager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The signatures are compared as sets, so order is ignored, but both must hold exactly
            // the same certificates: installed {A} against archive {A, B} fails. Any exception
            // while reading also yields false.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * sdcard是否有足够的空间
     */
    private boolean hasEnoughSpace(long fileSize) {


        // The cache folder is measured because that is where apkPath lives.
        File path = getActivity().getCacheDir();

        long availableSpace = path.getUsableSpace();
        path.getTotalSpace();

        Formatter.formatFileSize(getActivity(), availableSpace);

        // Compared directly with usable bytes in the cache folder, so fileSize must be in bytes.
        if (availableSpace < fileSize) {
            showToast(R.string.version_download_size_not_enough);
            return false;
        }
        return true;
    }

    /**
     * 隐藏更新对话框
     */
    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    /**
     * 取消更新
     */
    private void cancelDownload() {
        // Nulling the handle makes repeat calls do nothing, as when cancel is followed by the
        // dismiss listener.
        if (downloadRequest != null && !downloadRequest.isCancelled()) {
            downloadRequest.cancel();
            downloadRequest = null;
        }
    }

    /**
     * 隐藏提示框
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void cancel() {
        // onCancelled may run during cancelDownload or later. In either case the update dialog
        // ends dismissed with its reference cleared, so it is not left showing.
        if (versionRequest != null) {
            versionRequest.cancel();
        }
        cancelDownload();
        dismissUpdateDialog();
        dismissProgress();
    }

    /**
     * Toast消息提示
     */
    private void showToast(int resId) {
        ToastUtil.show(getActivity().getApplication(), getActivity().getResources().getString(resId));
    }

}
