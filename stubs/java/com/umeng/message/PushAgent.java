// Stand-in for the cloud push SDK (not served by any registry; a cloud service is not rebuilt):
// registering makes this device's token once and keeps it, setting an alias answers success and keeps
// it, and a custom message that the push server sends (the host runner plays the server) reaches the
// app's message handler while the device is registered.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private volatile String deviceToken;
    private volatile String alias;
    private volatile UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void register(UPushRegisterCallback callback) {
        synchronized (this) {
            if (deviceToken == null) {
                deviceToken = UUID.randomUUID().toString().replace("-", "");
            }
        }
        callback.onSuccess(deviceToken);
    }

    /** The device token; empty while the device is not registered. */
    public String getRegistrationId() {
        return deviceToken == null ? "" : deviceToken;
    }

    public void setAlias(String alias, String type, UPushAliasCallback callback) {
        this.alias = alias;
        Log.i(TAG, "alias " + alias + " of type " + type);
        callback.onMessage(true, "alias set");
    }

    /** Host side: the push server sends a custom message to this device. */
    public static void serverSends(String custom) {
        PushAgent agent = instance;
        if (agent == null || agent.deviceToken == null || agent.messageHandler == null) {
            Log.w(TAG, "no registered device to send to: " + custom);
            return;
        }
        UMessage message = new UMessage();
        message.custom = custom;
        agent.messageHandler.dealWithCustomMessage(agent.context, message);
    }
}
