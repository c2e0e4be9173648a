// Stand-in for Getui's GTIntentService: the app's service that hears what the push service
// receives. No push service runs here; only PushManager's test-only deliver calls reach it.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Receives the push service's events; the app subclasses it and registers it with
 * PushManager.registerPushIntentService.
 */
public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    /**
     * Nothing is sent to this service by intent in the stand-in: events come through
     * PushManager.deliverClientId / deliverMessage.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
