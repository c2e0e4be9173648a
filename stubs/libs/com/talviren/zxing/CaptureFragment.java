// Stand-in for the maker's zxing library's CaptureFragment: the camera scanning screen. No camera
// can be had here, so it shows a plain dark view with no preview and reports no code by itself.
// Test-only: deliverScan(content) reports a scanned code as the camera would, once per scan
// (the next one only after restartScan()).
package com.talviren.zxing;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Scans QR codes from the camera and hands each result to its listener, then pauses until
 * restartScan().
 */
public class CaptureFragment extends Fragment {

    /**
     * Told the text of each scanned code.
     */
    public interface OnResultListener {
        void onScanResult(CaptureFragment fragment, String content);
    }

    private OnResultListener onResultListener;
    private boolean scanning = true;

    public CaptureFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        TextView hint = new TextView(inflater.getContext());
        hint.setTextColor(Color.LTGRAY);
        hint.setText("相机不可用");
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public void setOnResultListener(OnResultListener listener) {
        this.onResultListener = listener;
    }

    /**
     * Scans again after a result.
     */
    public void restartScan() {
        scanning = true;
    }

    /**
     * Test-only: the camera read a code with this text. Ignored while paused after a result.
     */
    public void deliverScan(String content) {
        if (scanning) {
            scanning = false;
            if (onResultListener != null) {
                onResultListener.onScanResult(this, content);
            }
        }
    }
}
