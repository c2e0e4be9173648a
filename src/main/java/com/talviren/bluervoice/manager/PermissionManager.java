package com.talviren.bluervoice.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talviren.bluervoice.utils.AlertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of one activity: asks for the missing ones and, when the user denies one,
 * offers to open the app's settings page.
 */
public class PermissionManager {
    private static final int REQUEST_CODE_PERMISSIONS = 0x100;

    private Activity activity;
    private String deniedMessage;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when any of the permissions is not granted yet, and then asks the user for the
     * missing ones. The caller goes on only when this returns false.
     */
    public boolean lacksPermissions(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE_PERMISSIONS);
        return true;
    }

    /**
     * Sets the message of the dialog shown when a requested permission is denied.
     */
    public PermissionManager setDeniedMessage(String message) {
        this.deniedMessage = message;
        return this;
    }

    /**
     * Handles the answer to lacksPermissions' request: if any permission was denied, a dialog offers
     * to open the app's settings page.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showDeniedDialog();
                return;
            }
        }
    }

    private void showDeniedDialog() {
        AlertUtils.getInstance(activity).showDialog(null, deniedMessage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                }, "去设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
