/*
 * A countdown screen that plays video in a SurfaceView layered on top, then opens
 * DetectResultActivity and finishes. The first tick is sent at once and each later tick one second
 * apart. countdown goes 5→4 immediately, then 3, 2, 1, 0, so the result screen opens about four
 * seconds after initContent. onDestroy clears any pending tick, so a closed screen doesn't launch
 * the result.
 */
package com.talviren.bluervoice.taegyo.detection;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.utils.MediaPlayHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_detection)
public class DetectionActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    TextView titleText;

    @ViewInject(R.id.surface_view)
    SurfaceView surfaceView;

    private MediaPlayHelper mediaPlayHelper;

    private int countdown = 5;//倒计时



    @Override
    public void initContent() {
        titleText.setText(getResources().getString(R.string.taegyo_detection_title));
        handler.sendEmptyMessage(HANDLER_PROGRESS);
        // Drawing the surface above the window with a transparent pixel format lets transparent
        // video areas show the layout behind it.
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mediaPlayHelper = new MediaPlayHelper(this, surfaceView);
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayHelper != null) {
            mediaPlayHelper.release();
        }

        super.onDestroy();
        // Sent after teardown and handled on the next loop pass, removing any queued tick so a
        // destroyed screen never calls launchActivity.
        handler.sendEmptyMessage(HANDLER_REMOVE);
    }

    private static final int HANDLER_PROGRESS = 100;//倒计时
    private static final int HANDLER_REMOVE = 101;//清空全部


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PROGRESS:
                    // Clearing pending ticks first keeps only one countdown chain alive, even if
                    // HANDLER_PROGRESS is sent again.
                    handler.removeMessages(HANDLER_PROGRESS);
                    countdown--;
                    if (countdown <= 0) {
                        launchActivity(DetectResultActivity.class);
                        finish();
                        return false;
                    }
                    handler.sendEmptyMessageDelayed(HANDLER_PROGRESS, 1000);
                    break;
                case HANDLER_REMOVE:
                    handler.removeMessages(HANDLER_PROGRESS);
                    break;
            }
            return false;
        }
    });
}
