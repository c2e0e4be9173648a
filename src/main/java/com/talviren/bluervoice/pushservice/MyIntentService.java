/*
 * Handles Getui push service callbacks in the background. When the service assigns a client ID and
 * the user is logged in, the ID is uploaded to the server with the user's token. Each transparent
 * message is acknowledged with a feedback call, its payload parsed from JSON into a GetuiPushDto,
 * broadcast locally inside the app, and shown as a status-bar notification that opens MainActivity
 * with the DTO attached. Command results, online state and the service process ID arrive but are
 * ignored.
 */
package com.talviren.bluervoice.pushservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talviren.bluervoice.MainActivity;
import com.talviren.bluervoice.R;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.GetuiPushDto;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 个推的IntentService，用于在后台处理业务逻辑
 */
public class MyIntentService extends GTIntentService {

    /**
     * 显示通知
     */
    private void showNotification(Context context, GetuiPushDto pushDto) {
        // The group ID serves as both notification ID and PendingIntent request code, so a new
        // push for the same group replaces the earlier notification. For example, two pushes for
        // group 12 leave one notification with ID 12 showing the later content; pushes without a
        // group ID all share 0.
        int notifyId = 0;
        String title, content;
        if (null != pushDto.getGroupId()) {
            notifyId = pushDto.getGroupId();
        }
        // A missing title falls back to the app name, and missing content to an empty string.
        if (null != pushDto.getTitle()) {
            title = pushDto.getTitle();
        } else {
            title = context.getString(R.string.app_name);
        }
        if (null != pushDto.getContent()) {
            content = pushDto.getContent();
        } else {
            content = "";
        }
        // 跳转回到主页面
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.putExtra("com.talviren.bluervoice.ACTION_GETUIPUSHDTO", pushDto);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so tapping opens MainActivity with the newest DTO for that group.
        PendingIntent pIntent = PendingIntent.getActivity(context, notifyId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nBuidler = new NotificationCompat.Builder(context);
        nBuidler.setSmallIcon(R.mipmap.ic_app_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_app_launcher))
                .setContentIntent(pIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setAutoCancel(true)
                .setDefaults(-1);
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        nManager.notify(notifyId, nBuidler.build());
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage arg1) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        // The client ID is uploaded only for a logged-in user; otherwise it is just logged, and
        // nothing here retries later.
        if (UserManager.getInstance().checkLogin(context)) {
            HttpHelper.getUserRequest().addClientId(UserManager.getInstance().getToken(),
                    clientid, new ResultCallback<BaseResponse>(null) {
                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            Log.d("GTIntentService", "onResultSuccess: 上传clientId成功");
                        }
                    });
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        // 第三方回执调用接口
        PushManager.getInstance().sendFeedbackMessage(context, taskid,
                messageid, 90001);
        Log.e("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid
                + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg + "\ncid = " + cid + "\npayload = " + (payload == null
                ? "空" : new String(payload)));
        if (null != payload) {
            // The bytes are decoded with the platform default charset and must be JSON text with
            // the fields of GetuiPushDto.
            String data = new String(payload);
            Gson gson = new Gson();
            GetuiPushDto pushDto = gson.fromJson(data, GetuiPushDto.class);
            // 广播信息推送
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.talviren.bluervoice.ACTION_GETUIPUSHDTO")
                    .putExtra("com.talviren.bluervoice.ACTION_GETUIPUSHDTO", pushDto));
            // 状态栏显示
            showNotification(context, pushDto);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }


}
