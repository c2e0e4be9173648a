package com.talviren.bluervoice.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * message goes to the int overloads of setText and makeText, so it is read as a string resource
 * ID.
 */
final class ToastUtil$2 implements Runnable {

     int message;
             int duration;
            Context context;

@Override
public void run() {
        ToastUtil.handler.post(new Runnable() {
@Override
public void run() {
synchronized (ToastUtil.lock) {
        if (ToastUtil.toast != null) {
        ToastUtil.toast.setText(message);
        ToastUtil.toast.setDuration(duration);
        } else {
        ToastUtil.toast = Toast.makeText(context, message, duration);
        }
        ToastUtil.toast.show();
        }
        }
        });
        }
        }
