/*
 * Drives a scale through ScalesSDK over the device file at devicePath, as a BaseScale. openScale
 * registers a weight listener, opens the device and posts outTimeTask to run after 5 s. The first
 * non-null reading marks the scale connected and cancels that task, so a device that sends nothing
 * is reported as failed. Readings pass through the same stability filter as the other scale and go
 * out as 3-decimal strings. closeScale cancels the pending timeout, closes the device and sets
 * isConnectClosed so later readings do not count as a new connection.
 */
package com.dravivia.posfor.desktop.aclas;

import OnePlusOneAndroidSDK.ScalesOS.ScalesSDK;
import OnePlusOneAndroidSDK.ScalesOS.WeightInfo;

import com.qhscale.qhlog.QhLog;
import com.dravivia.posfor.desktop.App;
import com.dravivia.posfor.desktop.common.thread.MainHandler;
import com.dravivia.posfor.desktop.utils.DecimalValueUtil;
import com.dravivia.posfor.desktop.utils.ExceptionUtil;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SafeUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class YiJiaYiScale extends BaseScale {

    private static final String TAG = YiJiaYiScale.class.getSimpleName();
    private ScalesSDK mscales;
    private AtomicBoolean isConnectSuccess = new AtomicBoolean(false);
    /**
     * Set by closeScale and cleared by openScale just before Open.
     */
    private AtomicBoolean isConnectClosed = new AtomicBoolean(false);
    private AtomicBoolean isStableStatus = new AtomicBoolean(false);
    private double weightValueCache = 0;

    /**
     * Runs on MainHandler only if not removed first by the first reading, by closeScale or by a
     * failed openScale.
     */
    private Runnable outTimeTask = () -> {
        MLog.e(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4 \u300b\u300b\u300boutTimeTask ::: \u8fde\u63a5\u8d85\u65f6");
        isConnectSuccess.set(false);
        if (null != onConnectStatusListener) {
            onConnectStatusListener.onError(1, "\u7535\u5b50\u79e4\u8fde\u63a5\u5931\u8d25");
        }
    };

    @Override
    public void openScale() {
        MLog.e(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4 \u300b\u300b\u300bopenScale");
        try {
            //关闭debug
            QhLog.INSTANCE.setDEBUG(false);
            MLog.e(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4 \u300b\u300b\u300bdevicePath = " + devicePath);
            // A new listener is passed to getInstance on every openScale.
            mscales = ScalesSDK.getInstance(App.application, new ScalesSDK.WeightChangedListener() {
                @Override
                public void onWeightChanged(WeightInfo weightinfo) {
                    if (weightinfo == null) {
                        return;
                    }
                    //标记电子秤已连接成功，此判断只会触发一次
                    if (!isConnectClosed.get() && !isConnectSuccess.get()) {
                        MLog.e(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4 \u300b\u300b\u300bopenScale ::: \u8fde\u63a5\u6210\u529f");
                        isConnectSuccess.set(true);
                        MainHandler.removeCallback(outTimeTask);
                        if (null != onConnectStatusListener) {
                            onConnectStatusListener.onConnected();
                        }
                    }
                    //回调给页面称重信息
                    double weightValue = SafeUtil.toDouble(weightinfo.getNetWeight());
                    // Only an exact "Stable" status counts as stable; any other value, including
                    // null, is treated as unstable.
                    boolean isStable = "Stable".equals(weightinfo.getStatus());
                    boolean canUpdateWeightInfo = false;
                    // Same filter as the other scale, but values are compared with exact double
                    // equality. For example, readings 0.512 stable, 0.512 stable, 0.514 stable
                    // forward the first and third.
                    if (!isStable) {
                        weightValueCache = weightValue;
                        isStableStatus.set(false);
                        canUpdateWeightInfo = true;
                    } else {
                        if (isStable && !isStableStatus.get()) {
                            weightValueCache = weightValue;
                            isStableStatus.set(true);
                            canUpdateWeightInfo = true;
                        } else {
                            if (isStable && isStableStatus.get()) {
                                if (weightValueCache != weightValue) {
                                    weightValueCache = weightValue;
                                    isStableStatus.set(true);
                                    canUpdateWeightInfo = true;
                                }
                            }
                        }
                    }
                    if (canUpdateWeightInfo) {
                        if (null != onWeightInfoListener) {
                            String weightValueString = DecimalValueUtil.keepDecimal(weightValue, 3);
                            MLog.d(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4\u91cd\u91cf\u4fe1\u606f ::: isStable = " + isStable + "  weightValue = " + weightValueString);
                            onWeightInfoListener.onWeightInfoChanged(isStable, weightValueString);
                        }
                    }
                }
            });
            // Reset before Open so the first reading of this session is what counts as the
            // connection.
            isConnectClosed.set(false);
            isConnectSuccess.set(false);
            // isOpenOk is only logged; the 5 s timeout alone decides whether a failure is
            // reported.
            boolean isOpenOk = mscales.Open(new File(devicePath));
            MLog.e(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4 \u300b\u300b\u300bopenScale ::: isOpenOk = " + isOpenOk);
            //5秒后判断电子秤无法连接
            MainHandler.postDelay(outTimeTask, 5 * 1000L);
            MLog.e(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4 \u300b\u300b\u300bopenScale ::: end");
        } catch (Exception e) {
            MLog.e(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4 \u300b\u300b\u300bopenScale ::: \u8fde\u63a5\u5931\u8d25");
            ExceptionUtil.printExceptionMessage("\u58f9\u4f73\u4e00\u7535\u5b50\u79e4\u8fde\u63a5\u5f02\u5e38", e);
            // Cancelling the timeout here stops the failure being reported a second time by
            // outTimeTask.
            MainHandler.removeCallback(outTimeTask);
            isConnectSuccess.set(false);
            if (null != onConnectStatusListener) {
                onConnectStatusListener.onError(1, "\u7535\u5b50\u79e4\u8fde\u63a5\u5931\u8d25");
            }
        }
    }

    @Override
    public void closeScale() {
        MLog.e(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4 \u300b\u300b\u300bcloseScale");
        try {
            if (null == mscales) {
                return;
            }
            // Removed first so that a close during the 5 s wait does not later report a connection
            // failure.
            MainHandler.removeCallback(outTimeTask);
            mscales.Close();
            isConnectClosed.set(true);
            isConnectSuccess.set(false);
            if (null != onConnectStatusListener) {
                onConnectStatusListener.onDisConnected();
            }
            // Nulled so zero, tare and closeScale do nothing until the next open; if Close throws,
            // the object and flags stay unchanged.
            mscales = null;
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("\u58f9\u4f73\u4e00\u7535\u5b50\u79e4\u5173\u95ed\u53d1\u751f\u5f02\u5e38", e);
        }
    }

    @Override
    public void zero() {
        MLog.e(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4 \u300b\u300b\u300bzero");
        try {
            if (null == mscales) {
                return;
            }
            // Zeroing is sent only after a reading has marked the scale connected.
            if (isConnectSuccess.get()) {
                mscales.Zero();
            }
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("\u58f9\u4f73\u4e00\u7535\u5b50\u79e4\u6e05\u96f6\u53d1\u751f\u5f02\u5e38", e);
        }
    }

    @Override
    public void tare() {
        MLog.e(TAG, "\u58f9\u4f73\u4e00\u7535\u5b50\u79e4 \u300b\u300b\u300btare");
        try {
            if (null == mscales) {
                return;
            }
            // Same gate as zero: tare is ignored until the first reading arrives.
            if (isConnectSuccess.get()) {
                mscales.Tare();
            }
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("\u58f9\u4f73\u4e00\u7535\u5b50\u79e4\u53bb\u76ae\u53d1\u751f\u5f02\u5e38", e);
        }
    }

    @Override
    public boolean isConnectSuccess() {
        return isConnectSuccess.get();
    }

    @Override
    public void init() {

    }

    @Override
    public void tarePre(String preTare) {

    }
}
