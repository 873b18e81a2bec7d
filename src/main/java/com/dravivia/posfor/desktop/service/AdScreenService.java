/*
 * A started, unbound service whose onCreate initializes the FlutterSubScreenProvider singleton
 * with this service as context. That creates and, by default, shows the secondary-display
 * presentation. Stopping it kills the whole app process instead of stopping the service alone.
 */
package com.dravivia.posfor.desktop.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AdScreenService extends Service {
    private static final String TAG = "AdScreenService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "AdScreenService onCreate...");
        // The provider keeps only the application context, so the presentation is not tied to this
        // service instance.
        FlutterSubScreenProvider.getInstance().init(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AdScreenService.class);
        context.startService(intent);
    }

    public static void stop() {
        // Ends the current process, taking the presentation and its Flutter engine with it; the
        // provider calls this for message code 1004.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "AdScreenService onStartCommand...");
        // Returns the default start mode that Service chooses.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "AdScreenService onDestroy...");
    }
}
