/*
 * Turns a TextView into a hold-to-record button. A long press pauses and stops MediaManager
 * playback, shows the recording dialog and starts the shared RecordManager. The recorder's
 * onPrepared callback marks recording as live and starts a background timer that adds 0.1 s every
 * 100 ms and has the handler refresh the volume level. Touch events switch between the normal,
 * pressed and want-cancel states. Lifting the finger hands the time and file path to the finished
 * listener, cancels, or reports a too-short recording, and then everything is reset.
 */
package com.talviren.bluervoice.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.intercom.record.AudioFinishedListener;
import com.talviren.bluervoice.intercom.record.AudioPreparesListener;
import com.talviren.bluervoice.intercom.record.DialogManager;
import com.talviren.bluervoice.intercom.record.RecordManager;
import com.talviren.bluervoice.manager.MediaManager;

public class AudioTextView extends AppCompatTextView implements AudioPreparesListener {

    private DialogManager dialogManager;
    private RecordManager recordManager;

    /**
     * 0 is normal, 1 is pressed or recording, 2 is want-cancel after the finger leaves the area.
     */
    private int state = 0;
    private volatile boolean recording = false;
    /**
     * Set by the long press; recording becomes true only later, once the recorder reports it is
     * prepared.
     */
    private boolean ready;
    private volatile float recordSeconds;

    private volatile Thread timerThread;
    private AudioFinishedListener finishedListener;

    public AudioTextView(Context context) {
        this(context, null);
    }

    public AudioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialogManager = new DialogManager(getContext());
        recordManager = RecordManager.getInstance();
        recordManager.setContext(getContext());
        recordManager.setPreparesListener(this);

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaManager.getInstance().pause();
                MediaManager.getInstance().stop();
                ready = true;
                // 想显示
                dialogManager.showRecordingDialog();
                recordManager.startRecording();
                return false;
            }
        });
    }

    private void setState(int state) {
        // Work is done only on a change, so repeated move events in the same state do not redraw;
        // the dialog is switched only once recording has started.
        if (this.state != state) {
            this.state = state;
            switch (state) {
                case 0:
                    setBackgroundResource(R.drawable.intercom_send_tv_bg_nor_shape);
                    setText(R.string.record_normal);
                    break;
                case 1:
                    setBackgroundResource(R.drawable.intercom_send_tv_bg_pre_shape);
                    setText(R.string.recording);
                    if (recording) {
                        dialogManager.showRecording();
                    }
                    break;
                case 2:
                    setBackgroundResource(R.drawable.intercom_send_tv_bg_pre_shape);
                    setText(R.string.want_cancel);
                    if (recording) {
                        dialogManager.showWantCancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isOutOfBounds(int x, int y) {
        // Allows 70 px beyond the top and bottom but none at the sides; for a view 100 px high, y
        // = -80 is outside and y = 150 is inside.
        return x < 0 || x > getWidth() || y < -70 || y > getHeight() + 70;
    }

    /**
     * Message 3 marks recording as live and starts the timer, 4 refreshes the volume in the
     * dialog, and 5 dismisses the dialog; recorder callbacks go through this handler so the work
     * runs on the looper of the thread that built the view.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    // 显示dialog
                    dialogManager.showPrepared();
                    recording = true;
                    startTimer();
                }
                break;
                case 4: {
                    dialogManager.updateVoiceLevel(recordManager.getVolumeLevel(6));
                }
                break;
                case 5: {
                    dialogManager.dismissDialog();
                }
                break;
            }
            return false;
        }
    });

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Counts time in 100 ms steps. An interrupt is only logged; the loop ends when
            // recording is cleared or a newer timer thread has replaced this one.
            while (recording && Thread.currentThread() == timerThread) {
                try {
                    Thread.sleep(100);
                    if (!recording || Thread.currentThread() != timerThread) {
                        break;
                    }
                    recordSeconds += 0.1f;
                    handler.sendEmptyMessage(4);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private void startTimer() {
        // Replacing timerThread makes any older timer thread fail its identity check and stop.
        timerThread = new Thread(timerTask);
        timerThread.start();
    }

    /**
     * Clearing recording ends the timer loop; recordSeconds is zeroed here, so it must be read
     * before this call.
     */
    private void resetState() {
        recording = false;
        ready = false;
        recordSeconds = 0;
        setState(0);
    }

    @Override
    public void onPrepared() {
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onPrepareFailed() {
        handler.sendEmptyMessage(5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("ContentValues", "onTouchEvent: 测试测试222 =" + event.getAction() + ",isReady=" + ready);
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setState(1);
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    if (isOutOfBounds(x, y)) {
                        setState(2);
                    } else {
                        setState(1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Without a prior long press there is nothing to stop or release, so only the
                // state is reset.
                if (!ready) {
                    resetState();
                    return super.onTouchEvent(event);
                }
                // 时间小于一秒取消
                if (!recording || recordSeconds < 0.9f) {
                    // 时间太短
                    if (state == 2) {
                        // 取消
                        handler.sendEmptyMessage(5);
                        // This branch covers a release before the recorder was prepared as well as
                        // a hold under 0.9 s, about nine timer ticks; releasing in the cancel zone
                        // just closes the dialog.
                        recordManager.release();
                    } else {
                        // 录音时间过短
                        dialogManager.showTooShort();
                        recordManager.release();
                        // The too-short notice stays visible for 1300 ms before message 5 closes
                        // it.
                        handler.sendEmptyMessageDelayed(5, 1300);
                    }
                } else if (state == 1) {
                    // 正常录音结束
                    recordManager.stopRecording();
                    handler.sendEmptyMessage(5);
                    if (finishedListener != null) {
                        // The time is read before resetState zeroes it; a 2.3 s hold passes about
                        // 2.3 after roughly 23 ticks.
                        finishedListener.onRecordFinished(recordSeconds, recordManager.getFilePath());
                    }
                } else if (state == 2) {
                    // 取消录音
                    handler.sendEmptyMessage(5);
                    recordManager.release();
                }
                resetState();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the recording the same way as sliding away does.
                handler.sendEmptyMessage(5);
                recordManager.release();
                resetState();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }


    public void setAudioFinishedListener(AudioFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }


}
