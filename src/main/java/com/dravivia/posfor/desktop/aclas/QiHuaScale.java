/*
 * Drives a scale through the QHJNIScale native library and converts its weight callbacks into
 * listener events. openScale trims devicePath to its last path segment, gets a scale for that name
 * and logs the library and AD versions. It then arms a five-second timeout on MainHandler and
 * registers a callback. The first weight update cancels the timeout and reports the scale as
 * connected. Later updates are filtered so that repeated stable readings are not sent twice.
 * closeScale cancels the timeout, deletes the scale and marks the connection closed, so a late
 * callback cannot report a connection.
 */
package com.dravivia.posfor.desktop.aclas;

import com.qhscale.QHJNIScale;
import com.qhscale.data.QHADCallback;
import com.qhscale.data.WeightV2;
import com.qhscale.qhlog.QhLog;
import com.dravivia.posfor.desktop.common.thread.MainHandler;
import com.dravivia.posfor.desktop.utils.DecimalValueUtil;
import com.dravivia.posfor.desktop.utils.ExceptionUtil;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.StringUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class QiHuaScale extends BaseScale {

    private static final String TAG = QiHuaScale.class.getSimpleName();
    private QHJNIScale mQHJNIScale;
    /**
     * Set by the first weight callback after openScale; zero and tare do nothing until it is true.
     */
    private AtomicBoolean isConnectSuccess = new AtomicBoolean(false);
    /**
     * Set by closeScale; it stops a callback that arrives during or after closing from firing
     * onConnected.
     */
    private AtomicBoolean isConnectClosed = new AtomicBoolean(false);

    //以下的两个标志用于 过滤重复的稳定重量值
    private AtomicBoolean isStableStatus = new AtomicBoolean(false);  //当前 是否是稳定状态
    /**
     * Last weight reported while stable. A stable reading equal to it is not reported again.
     */
    private double weightValueCache = 0;  //当前 重量值


    @Override
    public void init() {

    }

    @Override
    public void openScale() {
        MLog.e(TAG, "七华电子秤 》》》openScale");

        try {
            QhLog.INSTANCE.setDEBUG(false);

            //打印原始的 devicePath
            MLog.e(TAG, "七华电子秤 》》》原始 devicePath = " + devicePath);
            // devicePath is overwritten with the trimmed name, so a later openScale finds no '/'
            // and reuses it unchanged.
            if (StringUtil.isNotEmpty(devicePath) && devicePath.contains("/")) {
                //截取最后一个 / 之后的部分，如: /dev/ttyS1 -> ttyS1
                int index = devicePath.lastIndexOf('/');
                devicePath = devicePath.substring(index + 1);

                //打印 截取之后的 devicePath
                MLog.e(TAG, "七华电子秤 》》》截取 devicePath = " + devicePath);
            }

            mQHJNIScale = QHJNIScale.Companion.getScale(devicePath);

            //打印 库版本号 和 AD 版本号
            String libraryVersion = mQHJNIScale.getLibraryVersion();
            String adVersion = mQHJNIScale.getADVersion();
            MLog.e(TAG, "七华电子秤 》》》openScale ::: libraryVersion = " + libraryVersion);
            MLog.e(TAG, "七华电子秤 》》》openScale ::: adVersion = " + adVersion);

            //设置连接未关闭
            isConnectClosed.set(false);
            // Both flags are reset before the timeout is armed, so a previous session's state
            // cannot satisfy this one.
            isConnectSuccess.set(false);

            //设置 连接超时的 - 回调
            MainHandler.postDelay(outTimeTask, 1000 * 5);

            // Only the first non-null update after opening marks the scale as connected; a null
            // weight is ignored and does not count as connected.
            mQHJNIScale.setCallback(new QHADCallback() {
                @Override
                public void onWeightUpdate(WeightV2 weightV2, boolean isStable, boolean zero, boolean isOverLoad) {

                    if (weightV2 == null) {
                        return;
                    }

                    //如果在连接连接期间 关闭了连接，则不需要再回调
                    if (!isConnectClosed.get() && !isConnectSuccess.get()) {
                        MLog.e(TAG, "七华电子秤 》》》openScale ::: 连接成功");
                        isConnectSuccess.set(true);

                        MainHandler.removeCallback(outTimeTask);

                        if (onConnectStatusListener != null) {
                            onConnectStatusListener.onConnected();
                        }
                    }

                    //是否 需要回调重量变化
                    boolean needCallBackWeightChangedFlag = false;

                    double weightValue = weightV2.getWeight().doubleValue();
                    // Reporting rules: unstable readings are always reported; the first stable
                    // reading after an unstable one is always reported; further stable readings
                    // are reported only if the value changed. For example, unstable 1.2, stable
                    // 1.25, stable 1.25, stable 1.26 reports the first, second and fourth.
                    if (!isStable) {
                        weightValueCache = weightValue;
                        isStableStatus.set(false);
                        needCallBackWeightChangedFlag = true;
                    } else if (isStable && !isStableStatus.get()) {
                        weightValueCache = weightValue;
                        isStableStatus.set(true);
                        needCallBackWeightChangedFlag = true;
                    } else if (isStable && isStableStatus.get() && weightValueCache != weightValue) {
                        weightValueCache = weightValue;
                        isStableStatus.set(true);
                        needCallBackWeightChangedFlag = true;
                    }

                    if (needCallBackWeightChangedFlag && onWeightInfoListener != null) {
                        // The weight is formatted to three decimals before it is handed to the
                        // listener.
                        String weightValueStr = DecimalValueUtil.keepDecimal(weightValue, 3);
                        MLog.d(TAG, "七华电子秤重量信息 ::: isStable = " + isStable + "  weightValue = " + weightValueStr);
                        onWeightInfoListener.onWeightInfoChanged(isStable, weightValueStr);
                    }
                }

                @Override
                public void onCalibrationSwitchEvent() {

                }
            });

            MLog.e(TAG, "七华电子秤 》》》openScale ::: end");
        } catch (Exception e) {
            MLog.e(TAG, "七华电子秤 》》》openScale ::: 连接失败");

            ExceptionUtil.printExceptionMessage("七华电子秤连接异常", e);
            MainHandler.removeCallback(outTimeTask);
            isConnectSuccess.set(false);

            if (onConnectStatusListener != null) {
                onConnectStatusListener.onError(1, "电子秤连接失败");
            }
        }

    }

    //设置超时定时器
    private Runnable outTimeTask = () -> {
        MLog.e(TAG, "七华电子秤 》》》outTimeTask ::: 连接超时");

        isConnectSuccess.set(false);

        if (onConnectStatusListener != null) {
            onConnectStatusListener.onError(1, "电子秤连接失败");
        }
    };

    @Override
    public void closeScale() {
        MLog.e(TAG, "七华电子秤 》》》closeScale");
        try {
            // Closing a scale that was never opened returns without firing onDisConnected.
            if (mQHJNIScale == null) {
                return;
            }
            MainHandler.removeCallback(outTimeTask);

            mQHJNIScale.deleteScale();
            // The closed flag is set after deleteScale; if deleteScale throws, the flags stay as
            // they were and no disconnect is reported.
            isConnectClosed.set(true);
            isConnectSuccess.set(false);

            if (onConnectStatusListener != null) {
                onConnectStatusListener.onDisConnected();
            }

            mQHJNIScale = null;
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("七华电子秤关闭发生异常", e);
        }
    }

    @Override
    public void zero() {
        MLog.e(TAG, "七华电子秤 》》》zero");
        try {
            if (mQHJNIScale == null) {
                return;
            }

            // forceZero is sent only after a weight update has confirmed the connection; earlier
            // calls are ignored.
            if (isConnectSuccess.get()) {
                mQHJNIScale.forceZero();
            }
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("七华电子秤清零发生异常", e);
        }
    }

    @Override
    public void tarePre(String preTare) {

    }

    @Override
    public void tare() {
        MLog.e(TAG, "七华电子秤 》》》tare");
        try {
            if (mQHJNIScale == null) {
                return;
            }

            if (isConnectSuccess.get()) {
                mQHJNIScale.tare();
            }
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("七华电子秤去皮发生异常", e);
        }

    }

    @Override
    public boolean isConnectSuccess() {
        return isConnectSuccess.get();
    }
}
