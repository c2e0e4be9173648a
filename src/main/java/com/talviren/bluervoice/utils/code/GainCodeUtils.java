/*
 * Drives the countdown on a verification-code button. setCountingDown(true) disables the TextView
 * and posts a task that redraws the remaining seconds once per second. When the count passes zero,
 * or on setCountingDown(false), the task stops and the view is enabled again with its idle text.
 */
package com.talviren.bluervoice.utils.code;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.talviren.bluervoice.R;

/***
 * 验证码控制器
 */
public class GainCodeUtils {

    private Context context;
    private TextView textView;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    private int secondsLeft = 60;
    /**
     * -1 selects the built-in string resources; the public constructor always passes -1.
     */
    private int idleTextRes = -1, countingTextRes = -1;

    public GainCodeUtils(Context context, TextView textView) {
        init(context, textView, -1, -1);


    }

    private void init(Context context, TextView textView, int idleRes, int countingRes) {
        this.context = context;
        this.textView = textView;
        this.idleTextRes = idleRes;
        this.countingTextRes = countingRes;
    }

    public Context getContext() {
        return context;
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            String tipText = getContext().getResources().getString(countingTextRes == -1 ? R.string.regist_find_pwd_time : countingTextRes, secondsLeft);
            textView.setText(tipText);
            // Trace: the first run right after start shows 59, later runs show 58 down to 0, and
            // the run that reaches -1 writes -1, which the idle text replaces at once.
            if (secondsLeft == -1) {
                // 结束
                setCountingDown(false);
                secondsLeft = 60;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void setCountingDown(boolean isCounting) {
        secondsLeft = 60;
        if (isCounting) {
            handler.post(countdownTask);
            textView.setEnabled(false);
        } else {
            handler.removeCallbacks(countdownTask);
            textView.setEnabled(true);
            textView.setText(getContext().getString(idleTextRes == -1 ? R.string.regist_gain_code : idleTextRes));
        }
    }
}
