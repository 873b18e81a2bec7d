// Stand-in for the AI recognition SDK (not served by any registry): the SDK's own debug log, which
// the app can switch off.
package com.dravivia.ai.sdk.client.utils;

import android.util.Log;

public class MLog {

    private static volatile boolean print = true;

    public static void setPrint(boolean isPrint) {
        print = isPrint;
    }

    public static void d(String tag, String message) {
        if (print) {
            Log.d(tag, message);
        }
    }
}
