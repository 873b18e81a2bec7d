/*
 * Passes debug and error messages to android.util.Log only while the static switch is on. The
 * switch starts false, so nothing is logged until setEnablePrint(true) is called.
 */
package com.dravivia.posfor.desktop.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 可开关的日志打印工具
 */
public class MLog {

    private static boolean enablePrint;

    public static void setEnablePrint(boolean enablePrint) {
        MLog.enablePrint = enablePrint;
    }

    public static void d(String message) {
        d(null, message);
    }

    public static void d(String tag, String message) {
        if (!enablePrint) {
            return;
        }
        // A null or empty tag falls back to a fixed default tag. e passes its tag to Log
        // unchanged.
        if (!TextUtils.isEmpty(tag)) {
            Log.d(tag, message);
        } else {
            Log.d("'MLog'", message);
        }
    }

    public static void e(String tag, String message) {
        if (!enablePrint) {
            return;
        }
        Log.e(tag, message);
    }

}
