/*
 * Drives a pick-or-capture image flow. startCamera or openGallery builds an Intent and passes it
 * with a request code to the listener, which must launch it and forward the result to
 * onActivityResult. A gallery or camera result is then sent to an external crop activity, unless
 * cropping is off. The crop result is resolved to a File, re-encoded as JPEG when it is larger
 * than maxFileSize, and handed to onImageReady. sourceUri, cropUri and compressedFile carry state
 * between these calls, so one instance must receive every result of a flow; when onImageReady
 * returns true, deleteTempFiles removes the crop and compressed files and clears the URIs.
 */
package com.talviren.bluervoice.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class ImageUploader {
    private static final String TAG = ImageUploader.class.getSimpleName();

    /**
     * The three request codes only need to differ from each other and from any other codes the
     * host forwards here, because onActivityResult switches on them.
     */
    private final int cropRequestCode = 5843;// 裁剪
    private final int cameraRequestCode = 0x14df;// 相机
    private final int galleryRequestCode = 5543;// 相册

    private final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;// 设置保存文件的格式
    private final String jpgSuffix = ".jpg";
    private final String pngSuffix = ".png";

    /**
     * Used both as the crop aspect ratio and as the crop output size in pixels, so the defaults
     * yield a 200x200 image.
     */
    private int aspectX = 200;
    private int aspectY = 200;
    /**
     * Byte limit above which getResultFile re-encodes the image: 200 * 1024 = 204800 bytes. A
     * value of 0 or less turns compression off.
     */
    private int maxFileSize = 200 * 1024;//默认200k

    private Context context;
    private Activity activity;
    private Uri sourceUri;
    private Uri cropUri;
    private File compressedFile;
    private boolean cropEnabled = true;// 是否裁剪

    private ImageUploader.OnImageResultListener listener;

    public ImageUploader(Activity activity) {
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /**
     * Any result code other than RESULT_OK, including a cancelled picker or crop, is ignored and
     * leaves sourceUri and cropUri as they were.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case galleryRequestCode:// 相册
                    if (data == null) return;
                    // The picked image's URI becomes the crop source; with cropping off it is the
                    // file that getResultFile resolves.
                    sourceUri = data.getData();
                    if (isCropEnabled()) {
                        // The crop writes to a new .jpg in DCIM named by the current millisecond
                        // time, so successive crops get separate files.
                        cropUri = Uri.fromFile(new File(getDcimDir(), createJpgName()));
                        startCrop(sourceUri, cropUri);
                    } else {
                        // Without cropping the flow goes straight to the crop-result branch, which
                        // reads sourceUri rather than data.
                        onActivityResult(this.cropRequestCode, resultCode, data);
                    }
                    break;

                case cameraRequestCode:// 相机
                    // The camera result carries no data here; the photo is at the sourceUri set by
                    // startCamera, so a null sourceUri ends the flow.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        if (sourceUri == null) return;
                        if (isCropEnabled()) {
                            cropUri = Uri.fromFile(new File(getDcimDir(), createJpgName()));
                            startCrop(sourceUri, cropUri);
                        } else {
                            onActivityResult(this.cropRequestCode, resultCode, data);
                        }
                    } else {
                        Toast.makeText(getActivity(), "SD卡不存在，操作失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case cropRequestCode:// 裁剪
                    // Without a listener the result has nowhere to go, so nothing is resolved or
                    // compressed.
                    if (sourceUri == null || listener == null) return;
                    // The listener's return value decides cleanup: true deletes the crop and
                    // compressed files, while false keeps them so the File stays usable.
                    // getResultFile passes null when the URI cannot be resolved or compression
                    // fails.
                    if (listener.onImageReady(getResultFile(maxFileSize))) {
                        deleteTempFiles();
                    }
                    break;
            }
        }
    }

    public void setOnImageResultListener(ImageUploader.OnImageResultListener listener) {
        this.listener = listener;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public Context getContext() {
        return this.context.getApplicationContext();
    }

    /**
     * 开启相机获取相片
     */
    public void startCamera() {
        // With no listener the intent could not be launched, so no sourceUri is created either.
        if (listener == null) return;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If storage is not mounted, the intent is sent without EXTRA_OUTPUT and sourceUri is not
        // set by this call.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // On API 24 and up this is a MediaStore content URI rather than a file URI; see toUri.
            sourceUri = toUri(getContext(), new File(getDcimDir(), createJpgName()));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri);
        }
        listener.onIntentReady(cameraIntent, this.cameraRequestCode);
    }

    /**
     * 开启相册获取相片
     */
    public void openGallery() {
        Log.d(TAG, "onGallery: 相册 mOnImageResultListener=" +listener);
        if (listener == null) return;
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        listener.onIntentReady(gallery, this.galleryRequestCode);
    }

    /**
     * 删除临时文件
     */
    public void deleteTempFiles() {
        if (cropUri != null) {
            try {
                new File(new URI(cropUri.toString())).delete();
                cropUri = null;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        if (compressedFile != null && compressedFile.exists()) {
            compressedFile.delete();
            compressedFile = null;
        }
        // sourceUri is only forgotten, since it may point at an image in the user's gallery.
        if (sourceUri != null) {
            sourceUri = null;
        }
    }

    private Uri toUri(Context context, File file) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * 获得结果文件
     *
     * @param maxFileSize 压缩大小
     * @return 文件
     */
    private File getResultFile(int maxFileSize) {
        File resultFile = null;
        File file = null;
        try {
            // The file to deliver is the crop output when cropping is enabled, and the original
            // source otherwise.
            if (isCropEnabled()) {
                if (cropUri != null) {
                    file = uriToFile(cropUri);
                }
            } else {
                if (sourceUri != null) {
                    file = uriToFile(sourceUri);
                }
            }
        } catch (Exception e) {
            // Any failure while resolving, such as a failed content query, leaves file null, and
            // null is returned.
            e.printStackTrace();
        }

        if (file != null) {
            // With the 204800-byte default, a 350000-byte image is re-encoded into a new
            // timestamped JPEG in DCIM and that file is returned, while a 150000-byte one is
            // returned unchanged.
            if (maxFileSize > 0 && file.length() > maxFileSize) {
                compressedFile = new File(getDcimDir(), createTimestampName(jpgSuffix));
                // If compression fails, resultFile stays null even though the uncompressed file
                // exists.
                if (compressImage(compressedFile, file, maxFileSize)) {
                    resultFile = compressedFile;
                }
            } else {
                resultFile = file;
            }
        }
        return resultFile;
    }

    /**
     * Maps a URI to a filesystem path. URIs with no scheme or a file scheme use their path
     * directly, and content URIs are looked up through the DATA column of the first row; any other
     * scheme, an empty cursor or a missing column gives null.
     */
    private File uriToFile(Uri uri) {
        File file = null;
        if (uri != null) {
            String path = null;
            String scheme = uri.getScheme();
            if (scheme == null)
                path = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme))
                path = uri.getPath();
            else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (columnIndex > -1)
                            path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            }
            if (path != null) {
                file = new File(path);
            }
        }
        return file;
    }

    private String createTimestampName(String suffix) {
        return String.valueOf(System.currentTimeMillis()) + suffix;
    }

    /**
     * The crop runs in whichever app handles the generic crop action. return-data false makes it
     * write the result to outUri instead of returning a bitmap in the intent, and outputFormat
     * carries the enum name JPEG.
     */
    private void startCrop(Uri sourceUri, Uri outUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", aspectX);
        intent.putExtra("outputY", aspectY);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", compressFormat.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("noFaceDetection", true);
        if (listener != null)
            listener.onIntentReady(intent, this.cropRequestCode);
    }

    /**
     * Decodes imageFile downsampled, re-encodes it as JPEG at falling quality until it fits
     * maxFileSize, and writes the bytes to outFile; returns true only when outFile was written.
     */
    private boolean compressImage(File outFile, File imageFile, int maxFileSize) {
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream baos = null;
        boolean result = false;
        try {
            baos = new ByteArrayOutputStream();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;

            float realWidth = options.outWidth;
            float realHeight = options.outHeight;
            int size = 1;
            float requestWidth = 480;// 默认480
            float requestHeight = 800;// 默认800

            // The sample size divides a landscape width over 480 by 480, or a portrait height over
            // 800 by 800, truncated. For example, 1920x1080 gives 4 (decoded near 480x270) and
            // 1080x1920 gives 2 (1920/800 = 2.4). Square images and images within the bounds keep
            // 1.
            if (realWidth > realHeight && realWidth > requestWidth) {
                size = (int) (realWidth / requestWidth);
            } else if (realWidth < realHeight && realHeight > requestHeight) {
                size = (int) (realHeight / requestHeight);
            }
            options.inSampleSize = size <= 0 ? 1 : size;

            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

            // Undecodable files, zero-sized bitmaps and non-positive limits return false without
            // writing anything.
            if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || maxFileSize <= 0) {
                return result;
            }

            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            // Quality drops by 5 each pass (100, 95, ... down to 0 at most), and each pass
            // re-encodes from scratch into the reset buffer.
            while (baos.toByteArray().length > maxFileSize && quality > 0) {
                quality -= 5;
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }

            if (!bitmap.isRecycled()) bitmap.recycle();

            // Quality never goes below 0, so this branch always runs after the loop and writes the
            // last encoding even if it is still over maxFileSize.
            if (quality >= 0) {
                fileOutputStream = new FileOutputStream(outFile);
                fileOutputStream.write(baos.toByteArray());
                fileOutputStream.flush();
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Every generated file goes in the shared public DCIM directory.
     */
    private File getDcimDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    private String createJpgName() {
        return String.valueOf(System.currentTimeMillis()) + jpgSuffix;
    }

    private boolean isCropEnabled() {
        return cropEnabled;
    }

    /**
     * onIntentReady must start the intent for a result with the given request code and route that
     * result back to onActivityResult. onImageReady receives the final file, possibly null, and
     * returns whether the temporary files may be deleted.
     */
    public interface OnImageResultListener {
        void onIntentReady(Intent intent, int requestCode);

        boolean onImageReady(File file);
    }
}
