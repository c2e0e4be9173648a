/*
 * Launches the system image picker and turns the returned content or file Uri into a filesystem
 * path for a registered listener. The caller's Activity must forward its onActivityResult here.
 * The listener is reached only with request code 777, RESULT_OK, non-null data, a set listener and
 * a resolvable path. Every other result is dropped silently.
 */
package com.talviren.bluervoice.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GalleryManager {
    private OnGalleryResultListener resultListener;

    public GalleryManager() {
    }
    /**
     * Null-scheme and file Uris yield their path directly. Content Uris are queried for the _data
     * column of the first row. Any other scheme, an empty cursor or an absent column yields null.
     */
    private String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                path = uri.getPath();
            } else if ("file".equals(scheme)) {
                path = uri.getPath();
            } else if ("content".equals(scheme)) {
                String[] file = {"_data"};
                Cursor cursor = context.getContentResolver().query(uri, file, (String) null, (String[]) null, (String) null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(file[0]);
                        if (column_index > -1) {
                            path = cursor.getString(column_index);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
        }
        return path;
    }

    public void pickImage(Activity activity) {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // 777 must match the case handled in onActivityResult.
        activity.startActivityForResult(intent, 777);
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 777:
                    if (data != null) {
                        if (resultListener != null) {
                            Uri miniThumbMagicFilename = data.getData();
                            if (miniThumbMagicFilename != null) {
                                String path = getPathFromUri(context, miniThumbMagicFilename);
                                if (path != null) {
                                    resultListener.onResult(miniThumbMagicFilename, path);
                                }
                            }
                        }
                    }
                    break;
            }

        }
    }

    public void setResultListener(OnGalleryResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface OnGalleryResultListener {
        public void onResult(Uri uri, String path);
    }

}
