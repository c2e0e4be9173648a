// Stand-in for Getui's PushManager. No push service can be reached: initialize and
// registerPushIntentService only record the app's classes, and nothing arrives by itself.
// Test-only: deliverClientId(cid) and deliverMessage(payload) hand a client id or a
// pass-through message to the registered GTIntentService, as Getui's service would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

/**
 * Entry point of the push SDK.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends Service> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private GTIntentService intentService;
    private String clientId;
    private int messageCount;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Records the app's push service class; no service is started.
     */
    public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        this.context = context.getApplicationContext();
        this.pushServiceClass = userServiceClass;
    }

    /**
     * Records the service that deliverClientId and deliverMessage hand events to.
     */
    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentServiceClass) {
        this.context = context.getApplicationContext();
        if (intentServiceClass != userIntentServiceClass) {
            intentService = null;
        }
        this.intentServiceClass = userIntentServiceClass;
    }

    /**
     * The receipt of a message; nothing is sent anywhere.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }

    /**
     * Test-only: the push service hands the app its client id.
     */
    public void deliverClientId(String cid) {
        clientId = cid;
        getIntentService().onReceiveClientId(context, cid);
    }

    /**
     * Test-only: a pass-through message with this payload (UTF-8) arrives for the app.
     */
    public void deliverMessage(String payload) {
        messageCount++;
        GTTransmitMessage msg = new GTTransmitMessage("stand-in", "task-" + messageCount,
                "message-" + messageCount, context.getPackageName(), clientId,
                payload == null ? null : payload.getBytes(StandardCharsets.UTF_8));
        getIntentService().onReceiveMessageData(context, msg);
    }

    private GTIntentService getIntentService() {
        if (intentServiceClass == null || context == null) {
            throw new IllegalStateException("no GTIntentService registered with registerPushIntentService");
        }
        if (intentService == null) {
            try {
                intentService = intentServiceClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + intentServiceClass.getName(), e);
            }
        }
        return intentService;
    }
}
