/*
 * Starts payments through WeChat or Alipay and reports Alipay outcomes back to the UI. A WeChat
 * payment copies the server-supplied order fields into a request and hands it to the WeChat API
 * created in the constructor. An Alipay payment runs the blocking pay call on a new thread, then
 * posts the result map to a handler as message 1. The handler shows a toast for the status and, on
 * success, sends a local broadcast with the pay-success action, which receivers added through
 * registerReceiver hear until unregisterReceiver removes them. Every call works through the
 * activity passed to the constructor.
 */
package com.talviren.bluervoice.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talviren.httplib.own.dto.PayResult;
import com.talviren.httplib.own.dto.WechatPayDto;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 支付处理管理类
 */
public class PayManager {

    private Activity activity;
    private IWXAPI wxApi;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what 1 is handled; it is the code payWithAlipay posts with the payV2 result
                // map as msg.obj, so the unchecked cast relies on that sender.
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为 "9000" 代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 处理发送广播消息
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("com.talviren.bluervoice.ACTION_PAY_SUCCESS");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    public PayManager(Activity context) {
        activity = context;
        wxApi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID");
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Receivers registered here hear only the local pay-success action sent by the handler, and
     * the same instance must later be passed to unregisterReceiver.
     */
    public void registerReceiver(BroadcastReceiver receiver) {
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.talviren.bluervoice.ACTION_PAY_SUCCESS");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, localFilter);
    }

    /**
     * 微信支付处理
     */
    public void payWithWechat(WechatPayDto payDto) {
        // A null DTO sends nothing and shows no message.
        if (payDto != null) {
            PayReq request = new PayReq();
            request.appId = payDto.getAppId();
            request.partnerId = payDto.getPartnerId();
            request.prepayId = payDto.getPrepayId();
            request.nonceStr = payDto.getNonceStr();
            request.timeStamp = payDto.getTimeStamp();
            request.packageValue = payDto.getPackageValue();
            request.sign = payDto.getSign();
            request.extData = "app data";
            wxApi.sendReq(request);
        }
    }

    /**
     * 支付宝支付处理
     */
    public void payWithAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on the thread
                // started below rather than on the caller's thread.
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            // Exceptions, such as unregistering a receiver that was never registered, are printed
            // and swallowed.
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
