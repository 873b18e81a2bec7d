// Stand-in for the cloud push SDK (not served by any registry): the app's handler of the messages
// that reach the device.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** A custom message (its text in msg.custom); the SDK itself does nothing with it. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
