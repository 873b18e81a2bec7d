/*
 * Process-wide singleton that owns the secondary-display presentation and routes incoming
 * SubScreenMessage codes to it. init must run first because it stores the application context that
 * presentation creation relies on. The presentation is built lazily, only when a second screen
 * exists and overlay permission is granted, and show retries creation if that failed earlier.
 * Message codes toggle visibility, forward data to Flutter over the presentation's MethodChannel,
 * stop the service process, or save settings in SpUtil that SecondDisplay reads back when Flutter
 * asks.
 */
package com.dravivia.posfor.desktop.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.dravivia.posfor.desktop.model.SubScreenMessage;
import com.dravivia.posfor.desktop.utils.AdScreenUtil;
import com.dravivia.posfor.desktop.utils.SpUtil;

import io.flutter.plugin.common.MethodChannel;

public class FlutterSubScreenProvider {
    private static final String TAG = "SubScreenProvider";
    /**
     * Null until createPresentation succeeds, and null again after onDestroy; every method that
     * uses it checks it first.
     */
    private SecondDisplay mPresentation;
    private Context mContext;

    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile FlutterSubScreenProvider singleton = null;

    private FlutterSubScreenProvider() {
    }

    public static FlutterSubScreenProvider getInstance() {
        if (singleton == null) {
            synchronized (FlutterSubScreenProvider.class) {
                if (singleton == null) {
                    singleton = new FlutterSubScreenProvider();
                }
            }
        }
        return singleton;
    }

    public void init(Context context) {
        // The application context outlives the service that calls init.
        mContext = context.getApplicationContext();
        createPresentation();
        // Shows at start unless the saved showSubScreenUi value is false; the default is true when
        // nothing has been saved.
        if ((boolean) SpUtil.getInstance().get(SpUtil.showSubScreenUi, true)) {
            show();
        }
    }

    private void createPresentation() {
        if (!AdScreenUtil.isSupportDoubleScreen(mContext)) {
            return;
        }
        // 判断是否有副屏悬浮框权限
        if (!AdScreenUtil.checkPresentationPermission(mContext)) {
            return;
        }
        if (mPresentation == null) {
            Display subDisplay = AdScreenUtil.getSubScreenDisplay(mContext);
            if (subDisplay == null) {
                return;
            }
            mPresentation = new SecondDisplay(mContext, subDisplay);
            // Window type depends on SDK level: below O it uses TYPE_SYSTEM_ALERT, from O up to
            // but not including S it uses TYPE_APPLICATION_OVERLAY, and from S on the
            // presentation's default type is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    mPresentation.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            } else {
                mPresentation.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
    }

    public void show() {
        if (mPresentation == null) {
            // Retries creation, so a permission granted or a display attached after init still
            // lets show succeed.
            createPresentation();
        }
        if (mPresentation == null) {
            return;
        }
        if (!mPresentation.isShowing()) {
            mPresentation.show();
        }
    }

    public void dismiss() {
        if (mPresentation == null) {
            return;
        }
        if (mPresentation.isShowing()) {
            mPresentation.dismiss();
        }
    }

    public void onDestroy() {
        if (mPresentation != null) {
            if (mPresentation.isShowing()) {
                mPresentation.dismiss();
            }
            // Clearing the reference makes the next show build a fresh presentation.
            mPresentation = null;
        }
    }

    public void dispatchReceiveFromChannel(SubScreenMessage subScreenMessage) {
        int code = subScreenMessage.getCode();
        // Fetched before the switch; it is null when no presentation exists, and codes 1003 and
        // 1006 then return early.
        MethodChannel methodChannel = getMethodChannel();
        // Codes outside 1001 to 1008 match no case and are ignored.
        switch (code) {
            case 1001:
                // 显示副屏
                show();
                break;
            case 1002:
                // 隐藏副屏
                dismiss();
                break;
            case 1003:
                // 转发消息到flutter端
                if (methodChannel == null) {
                    Log.d(TAG, "methodChannel is null");
                    return;
                }
                Log.d(TAG, "methodChannel is not null, invoke method dispatchMessage ...");
                Object data = subScreenMessage.getData();
                methodChannel.invokeMethod("dispatchMessage", data);
                break;
            case 1004:
                // 关闭副屏服务
                AdScreenService.stop();
                break;
            case 1005:
                // 更新-显示副屏
                Object isShowUi = subScreenMessage.getData();
                // Stored exactly as received; init casts the saved value to boolean on the next
                // start.
                SpUtil.getInstance().put(SpUtil.showSubScreenUi, isShowUi);
                Log.d(TAG, "showSubScreenUi = " + SpUtil.getInstance().get(SpUtil.showSubScreenUi, true));
                break;
            case 1006:
                // 更新-当前商铺id
                Object shopId = subScreenMessage.getData();
                // The shop id is saved before the channel check, so it persists even when Flutter
                // cannot be notified.
                SpUtil.getInstance().put(SpUtil.bindShopId, shopId);
                Log.d(TAG, "bindShopId = " + SpUtil.getInstance().get(SpUtil.bindShopId, ""));
                if (methodChannel == null) {
                    Log.d(TAG, "methodChannel is null");
                    return;
                }
                // 通知flutter端
                SubScreenMessage refreshMsg = new SubScreenMessage();
                // After the new shop id is saved, sends a code 903 message as a JSON string, so
                // Flutter calling getCurrentShopId reads the new value.
                refreshMsg.setCode(903);
                methodChannel.invokeMethod("dispatchMessage", new Gson().toJson(refreshMsg));
                break;
            case 1007:
                // 更新-令牌
                Object accessToken = subScreenMessage.getData();
                SpUtil.getInstance().put(SpUtil.accessToken, accessToken);
                Log.d(TAG, "accessToken updated");
                break;
            case 1008:
                // 更新-显示方向
                String subScreenUiDirection = (String) subScreenMessage.getData();
                SpUtil.getInstance().put(SpUtil.subScreenUiDirection, Integer.parseInt(subScreenUiDirection));
                Log.d(TAG, "subScreenUiDirection = " + SpUtil.getInstance().get(SpUtil.subScreenUiDirection, 0));
                break;
        }
    }

    private MethodChannel getMethodChannel() {
        if (mPresentation == null) {
            return null;
        }
        return mPresentation.getMethodChannel();
    }

}
