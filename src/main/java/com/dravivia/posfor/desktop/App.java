/*
 * Start-up in every process initialises the utility library, shared preferences and button sounds.
 * Cloud push is set up only where the process name equals the package name. Push setup reads the
 * app key and message secret from manifest meta-data and forwards custom messages to the Flutter
 * channel on the UI thread. registerUmengPush is called separately and forwards the device token
 * the same way. getProxy creates one video cache proxy per Application on first use.
 */
package com.dravivia.posfor.desktop;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.dravivia.posfor.desktop.common.thread.MainHandler;
import com.dravivia.posfor.desktop.utils.AppUtil;
import com.dravivia.posfor.desktop.utils.ButtonSoundManager;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SpUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

/**
 * 应用入口
 */
public class App extends Application {

    private static final String TAG = "App";
    /**
     * Set in onCreate; null before the Application is created.
     */
    public static App application;
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Utils.init(this);
        SpUtil.getInstance().init(this);
        ButtonSoundManager.getInstance().initSoundPool();
        // 云推送只在主进程初始化（副屏服务在自己的进程里）
        if (getPackageName().equals(AppUtil.getAppProcessName(this))) {
            initUmengPush();
        }
    }

    /**
     * 初始化云推送（appkey 和 message secret 在 manifest 的 meta-data 里），推送消息转发给 flutter 侧
     */
    private void initUmengPush() {
        Bundle metaData;
        try {
            metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail; if it does, start-up stops with an
            // unchecked exception instead of running without push.
            throw new IllegalStateException(e);
        }
        // Both meta-data keys must be declared in the manifest, since getString gives null for an
        // absent key.
        UMConfigure.init(this, metaData.getString("UMENG_APPKEY"), "Umeng", UMConfigure.DEVICE_TYPE_PHONE,
                metaData.getString("UMENG_MESSAGE_SECRET"));
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                // Flutter channel calls must run on the main thread, so each push message is
                // posted there.
                MainHandler.runOnUiThread(() -> FlutterMethodChannel.getInstance().sendUmengPushMessage(msg.custom));
            }
        });
    }

    /**
     * 注册云推送设备，DeviceToken 转发给 flutter 侧；flutter 通道注册后调用
     */
    public void registerUmengPush() {
        PushAgent.getInstance(this).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                MLog.d(TAG, "云推送注册成功 deviceToken = " + deviceToken);
                MainHandler.runOnUiThread(() -> FlutterMethodChannel.getInstance().sendUmengDeviceToken(deviceToken));
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                MLog.e(TAG, "云推送注册失败 ::: " + errCode + " " + errDesc);
            }
        });
    }

    /**
     * 副屏视频的缓存代理
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast needs the process's Application class to be App, or a ClassCastException is
        // thrown.
        App app = (App) context.getApplicationContext();
        // Built on first use and reused afterwards, so every caller shares one cache server.
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
