/*
 * Reacts to boot completion by starting the sub-screen service on a worker thread. Only if that
 * start reports success does it post to the UI thread, where it checks the presentation permission
 * and then shows the secondary-display presentation through FlutterSubScreenProvider.
 */
package com.dravivia.posfor.desktop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravivia.posfor.desktop.service.FlutterSubScreenProvider;
import com.dravivia.posfor.desktop.utils.AdScreenUtil;
import com.dravivia.posfor.desktop.utils.AppUtil;
import com.dravivia.posfor.desktop.common.thread.MainHandler;

/**
 * 开机自启动广播接收器
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BootBroadcastReceiver";
    /**
     * Kept from onReceive so the worker-thread and UI-thread lambdas below can use it.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Log.e(TAG, "AdScreen onReceive : ACTION_BOOT_COMPLETED...");
        // Only ACTION_BOOT_COMPLETED triggers the start; the log line above fires for any intent
        // that arrives.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            startSubScreenService();
        }
    }

    private void startSubScreenService() {
        new Thread(() -> {
            // Runs on a plain thread; a false result ends the work here and the presentation is
            // never shown.
            boolean isStartSubScreenService = AppUtil.startSubScreenService(mContext, 5);
            if (!isStartSubScreenService) {
                return;
            }
            // Showing the presentation window is a UI operation, so it is posted to the main
            // thread through MainHandler.
            MainHandler.runOnUiThread(() -> {
                boolean checkPresentationPermission = AdScreenUtil.checkPresentationPermission(mContext);
                if (!checkPresentationPermission) {
                    return;
                }
                FlutterSubScreenProvider.getInstance().show();
            });
        }).start();
    }
}
