// Stand-in for the maker's zxing library's QRCodeDecoder: reads the QR code in an image file.
// The decoding itself is done by zxing core (MultiFormatReader over the bitmap's pixels).
package com.talviren.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes QR codes from pictures.
 */
public class QRCodeDecoder {

    /** Longest side an image is read at; larger ones are read scaled down. */
    private static final int MAX_SIDE = 1024;

    /**
     * Told when decoding starts (showLoading, on the calling thread) and its result
     * (onDecodeResult on the main thread: the code's text, or null when none was found).
     */
    public interface OnDecodeResultListener {
        void onDecodeResult(String content);

        void showLoading();
    }

    /**
     * Decodes the image at path on a background thread.
     */
    public static void decodeQRCode(final String path, final OnDecodeResultListener listener) {
        listener.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String content = decode(loadBitmap(path));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDecodeResult(content);
                    }
                });
            }
        }).start();
    }

    /**
     * The image at path, scaled down by powers of two to at most MAX_SIDE; null when it can't be
     * read.
     */
    private static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text of the QR code in bitmap, or null.
     */
    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (Exception first) {
            try {
                Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
                return result.getText();
            } catch (Exception second) {
                return null;
            }
        }
    }
}
