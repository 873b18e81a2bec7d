/*
 * Queries the system DisplayManager to learn whether more than one display is attached and to pick
 * the second one as the sub screen, and checks whether the app may draw overlays. The two display
 * methods use the same rule, so isSupportDoubleScreen returns true exactly when
 * getSubScreenDisplay returns a non-null Display, which is always index 1 of getDisplays.
 */
package com.dravivia.posfor.desktop.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;

public class AdScreenUtil {
    private static final String TAG = "AdScreenUtil";

    /**
     * 判断是否支持副屏展示数据
     */
    public static boolean isSupportDoubleScreen(Context context){
        MLog.d(TAG, "isSupportDoubleScreen 》》》");
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays();
        // A null array counts the same as a single display, so both methods need at least two
        // entries.
        if (displays == null || displays.length < 2) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取副屏的展示对象
     */
    public static Display getSubScreenDisplay(Context context){
        MLog.d(TAG, "getSubScreenDisplay 》》》");
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays();
        if (displays == null || displays.length < 2) {
            return null;
        } else {
            return displays[1];
        }
    }

    /**
     * 检查副屏展示权限
     */
    public static boolean checkPresentationPermission(Context context){
        // Before Android M the overlay permission is granted at install time, so there is nothing
        // to check and the method reports true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(context)){
                MLog.d(TAG, "ACTION_MANAGE_OVERLAY_PERMISSION 悬浮窗权限：未获取权限");
                return false;
            } else {
                MLog.d(TAG, "ACTION_MANAGE_OVERLAY_PERMISSION 悬浮窗权限：已获取权限");
                return true;
            }
        } else {
            MLog.d(TAG, "ACTION_MANAGE_OVERLAY_PERMISSION Build.VERSION.SDK_INT < Build.VERSION_CODES.M 悬浮窗权限：已获取权限");
            return true;
        }
    }

}
