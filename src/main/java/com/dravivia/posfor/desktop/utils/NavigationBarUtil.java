/*
 * Hides an activity's status and navigation bars by setting system UI visibility flags in two
 * places: on the window's layout parameters and on the decor view. The decor view flags add
 * IMMERSIVE_STICKY and the layout flags. As a result the bars reappear briefly after a swipe and
 * then hide again, and content is laid out as if the bars were absent, so it does not resize when
 * they show.
 */
package com.dravivia.posfor.desktop.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class NavigationBarUtil {


    /**
     * 隐藏底部栏
     */
    public static void hideNavigationBar(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // |等同于+号
        /**
         * SYSTEM_UI_FLAG_IMMERSIVE 此标志用于保留系统栏和View的大致的距离，可以清晰的将所有的可视区域显示出来，效果为：部分状态栏图标以透明形式显示，顶部标题不再设置fitSystemWindows即可正常显示；
         * SYSTEM_UI_FLAG_FULLSCREEN 进入全屏模式(状态栏、标题隐藏)；
         * SYSTEM_UI_FLAG_HIDE_NAVIGATION 隐藏NavigationBar；
         * SYSTEM_UI_FLAG_LAYOUT_STABLE 保证系统窗口不会调整大小，切换键盘或者其他模式时保证View pager之类的不需要重新计算大小；
         * SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 布局延伸到状态栏区域；
         * SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 布局延伸到底部导航栏区域；
         * SYSTEM_UI_FLAG_IMMERSIVE_STICKY 沉浸式，系统栏临时显示后会自动隐藏。
         */
        // 设置系统UI可见性标志
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // The edited attributes take effect only once they are written back to the window.
        window.setAttributes(layoutParams);
        // 获取当前窗口的根 View
        View decorView = activity.getWindow().getDecorView();
        // 设置系统UI可见性标志
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
    }
}
