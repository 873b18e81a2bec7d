// Stand-in for the cloud push service's common SDK (not served by any registry): setting the SDK up
// only logs; the app key and message secret are not checked, since no server can be reached.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "set up for channel " + channel + ", device type " + deviceType);
    }
}
