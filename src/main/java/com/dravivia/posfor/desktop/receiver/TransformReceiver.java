/*
 * Listens for broadcasts carrying ACTION_MESSAGE and parses the JSON string in their "data" extra
 * into a SubScreenMessage with Gson. The parsed message goes to the FlutterSubScreenProvider
 * singleton, which acts on its code.
 */
package com.dravivia.posfor.desktop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dravivia.posfor.desktop.model.SubScreenMessage;
import com.dravivia.posfor.desktop.service.FlutterSubScreenProvider;

public class TransformReceiver extends BroadcastReceiver {
    private static final String TAG = "TransformReceiver";
    /**
     * Action string that senders broadcast to drive the sub-screen; intents with any other action,
     * or none, are ignored.
     */
    public static final String ACTION_MESSAGE = "action.com.dravivia.posfor.desktop.ad.message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive 》》》 action = " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (ACTION_MESSAGE.equals(action)) {
            String dataStr = intent.getStringExtra("data");
            Log.d(TAG, "ç ======== " + dataStr);
            // Gson maps the JSON fields onto SubScreenMessage; malformed JSON throws
            // JsonSyntaxException out of onReceive.
            SubScreenMessage subScreenMessage = new Gson().fromJson(dataStr, SubScreenMessage.class);
            FlutterSubScreenProvider.getInstance().dispatchReceiveFromChannel(subScreenMessage);
        }
    }
}
