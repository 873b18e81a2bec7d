package com.dravivia.posfor.desktop;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.dravivia.posfor.desktop.utils.ButtonSoundManager;
import com.dravivia.posfor.desktop.utils.SpUtil;

/**
 * 应用入口
 */
public class App extends Application {

    public static App application;
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Utils.init(this);
        SpUtil.getInstance().init(this);
        ButtonSoundManager.getInstance().initSoundPool();
    }

    /**
     * 副屏视频的缓存代理
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        App app = (App) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
