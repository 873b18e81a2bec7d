// Stand-in for the AI recognition SDK (not served by any registry): posts work to the main looper.
package com.dravivia.ai.sdk.client.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void postDelay(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
