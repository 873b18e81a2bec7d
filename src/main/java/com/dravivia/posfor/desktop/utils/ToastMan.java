/*
 * Shows a custom text toast at the top of the screen and throttles repeated messages. A call with
 * non-empty text must pass the isFastClick window unless showNow is set. The view work is then
 * posted to the main looper, so callers may be on any thread. The posted task inflates the
 * portrait or landscape layout, builds a new short toast, and slides the view down into place
 * before showing it.
 */
package com.dravivia.posfor.desktop.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.dravivia.posfor.desktop.App;
import com.dravivia.posfor.desktop.R;

public class ToastMan {
    private final static String TAG = "ToastMan";
    /**
     * Holds the most recently built toast. Each show replaces it with a new one.
     */
    private static Toast toast = null;
    /**
     * Time of the last throttled toast that was let through. Forced shows leave it unchanged.
     */
    private static long lastClickTime;
    public static final long DEFAULT_SHOW_TIME = 2000;

    private ToastMan() {

    }

    public static void show(String message) {
        show(message, false);
    }

    /**
     * @param message 吐司文本
     * @param showNow 是否立即显示，不需要考虑间隔
     */
    public static void show(String message, boolean showNow) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // showNow skips the throttle entirely and does not restart its window.
        if (!showNow && isFastClick()) {
            return;
        }

        Context applicationContext = App.application;
        // Toast and view work must run on the main thread, so building is always posted there,
        // even when the caller is already on it.
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    LayoutInflater inflater = LayoutInflater.from(applicationContext);
                    boolean portrait = ScreenUtils.isPortrait();
                    // The layout is chosen by the orientation at the moment the task runs, not
                    // when show was called.
                    View v = inflater.inflate(portrait ? R.layout.layout_toast_normal_portrait : R.layout.layout_toast_normal, null);
                    TextView tv = v.findViewById(R.id.tv_1);
                    tv.setText(message);
                    toast = new Toast(applicationContext);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(v);
                    toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // Moves the view from 200 px above its place down to 0 over 200 ms, so it
                    // slides in from the top.
                    ObjectAnimator launchAnim = ObjectAnimator.ofFloat(v, "translationY", -200, 0);
                    launchAnim.setDuration(200);
                    launchAnim.start();
                    toast.show();
                });
    }

    private static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // Example: a toast shown at time t passes. Another at t+1500 is dropped and the window
        // still counts from t. One at t+2100 is shown and restarts the window. The very first call
        // passes because lastClickTime starts at 0.
        if (timeD < DEFAULT_SHOW_TIME) {
            return true;        //在设定时间内
        }
        lastClickTime = currentTime;
        return false;
    }
}
