/*
 * Drives a serial scale through the zqebsdk SDK: openScale trims the device path, connects, arms a
 * connection timeout and starts a background thread that polls weight and tare every 80 ms. Each
 * poll is parsed by getWeightInfoObject. The first valid reading marks the connection successful,
 * cancels the timeout and fires onConnected, and later readings go to onWeightInfoListener unless
 * they repeat a stable weight. closeScale, zero and tare act on the same SDK instance, and the
 * atomic flags are shared between the caller, the polling thread and the timeout task. zero and
 * tare send nothing until a poll has confirmed the connection.
 */
package com.dravivia.posfor.desktop.aclas;

import com.dravivia.posfor.desktop.common.thread.MainHandler;
import com.dravivia.posfor.desktop.utils.ArithmeticComputer;
import com.dravivia.posfor.desktop.utils.DecimalValueUtil;
import com.dravivia.posfor.desktop.utils.ExceptionUtil;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SafeUtil;
import com.dravivia.posfor.desktop.utils.StringUtil;
import com.zqebsdk.zqebsdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 中崎电子秤
 */
public class ZhongQiScale extends BaseScale {

    private static final String TAG = "ZhongQiScale";

    private zqebsdk mZQScale;
    /**
     * Set true only by the polling thread on its first valid reading after an open, and cleared on
     * timeout, failure or close; zero and tare do nothing while it is false.
     */
    private AtomicBoolean isConnectSuccess = new AtomicBoolean(false);
    /**
     * Stays true from closeScale until the next openScale, so a poll that finishes after closing
     * cannot mark the connection as made again.
     */
    private AtomicBoolean isConnectClosed = new AtomicBoolean(false);// 被手动关闭连接

    //稳定状态相关
    private AtomicBoolean isStableStatus = new AtomicBoolean(false);
    /**
     * Last weight passed on to the listener; together with isStableStatus it decides whether a
     * stable reading is new enough to report.
     */
    private double weightValueCache = 0;
    /**
     * Loop flag of the current polling thread; openScale swaps in a new instance and closeScale
     * clears it.
     */
    private AtomicBoolean isGetWeightInfo = new AtomicBoolean(false);

    /**
     * Posted by openScale and removed when the first valid reading arrives, on close or on an
     * exception; if it runs, no parseable reading came in time and the listener gets an error.
     */
    private Runnable outTimeTask = () -> {
        MLog.e(TAG, "中崎电子秤 》》》outTimeTask ::: 连接超时");
        isConnectSuccess.set(false);
        onErrorCallback("电子秤连接失败");
    };

    @Override
    public void init() {

    }

    /***
     * 打开秤的串口
     */
    @Override
    public void openScale() {
        MLog.e(TAG, "中崎电子秤 》》》openScale");
        try {

            MLog.e(TAG, "中崎电子秤 》》》原始 devicePath = " + devicePath);
            // Keeps only the last path segment, e.g. "/dev/ttyS1" becomes "ttyS1"; the connect
            // string below is built from this bare name.
            if (StringUtil.isNotEmpty(devicePath) && devicePath.contains("/")) {
                int index = devicePath.lastIndexOf('/');
                devicePath = devicePath.substring(index + 1);
                MLog.e(TAG, "中崎电子秤 》》》截取 devicePath = " + devicePath);
            }

            mZQScale = new zqebsdk();
            // Each polling thread has its own flag, so the thread of an earlier open stops and
            // can't poll the new connection as well.
            isGetWeightInfo.set(false);
            isGetWeightInfo = new AtomicBoolean(true);
            AtomicBoolean getWeightInfo = isGetWeightInfo;
            isConnectClosed.set(false);
            isConnectSuccess.set(false);

            // Name and baud rate joined by a colon, e.g. "ttyS1:9600".
            String strParam = devicePath + ":" + baudrate;
            MLog.e(TAG, "中崎电子秤 》》》address = " + strParam);
            int status = mZQScale.EB_Connect(strParam, null);
            // A non-zero status has already been reported to the listener, so this returns without
            // arming the timeout or starting the poller.
            if (!checkConnectStatus(status)) return;

            // Armed before the poller starts, so a port that opens but never yields a parseable
            // reading still ends in an error.
            MainHandler.postDelay(outTimeTask, 5000);
            new Thread(() -> {
                while (getWeightInfo.get()) {
                    try {
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String[] weightInfoText = null;
                    // Read once into a local so the null check and the call use the same instance
                    // while closeScale may set the field to null from another thread.
                    zqebsdk scale = mZQScale;
                    if (scale != null) {
                        try {
                            weightInfoText = scale.EB_GetWeightTare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    WeightInfo weightInfo = getWeightInfoObject(weightInfoText);
                    // Null, malformed or unknown-unit replies are skipped and do not count toward
                    // connecting.
                    if (weightInfo == null) continue;

                    if (!isConnectClosed.get() && !isConnectSuccess.get()) {
                        MLog.e(TAG, "中崎电子秤 》》》openScale ::: 连接成功");
                        isConnectSuccess.set(true);
                        MainHandler.removeCallback(outTimeTask);

                        if (onConnectStatusListener != null) {
                            onConnectStatusListener.onConnected();
                        }
                    }

                    // 仅在稳定且重量未变化时不回调
                    boolean isNeedCallback = true;
                    double weight = weightInfo.getWeight();
                    boolean isStable = weightInfo.isStable();
                    // Unstable readings are passed on on every poll; a stable one is passed on
                    // only when stability has just been reached or its weight differs from the
                    // cached one. E.g. unstable 1.2, stable 1.2, stable 1.2, stable 1.3 gives
                    // callback, callback, none, callback.
                    if (!isStable) {
                        weightValueCache = weight;
                        isStableStatus.set(false);
                    } else if (isStable && !isStableStatus.get()) {
                        weightValueCache = weight;
                        isStableStatus.set(true);
                    } else if (isStable && isStableStatus.get() && weightValueCache != weight) {
                        weightValueCache = weight;
                        isStableStatus.set(true);
                    } else {
                        isNeedCallback = false;
                    }

                    if (isNeedCallback && onWeightInfoListener != null) {
                        String weightValue = DecimalValueUtil.keepDecimal(weight, 3);
                        MLog.d(TAG, "中崎电子秤重量信息 ::: isStable = " + isStable + "  weightValue = " + weightValue);
                        onWeightInfoListener.onWeightInfoChanged(isStable, weightValue);
                    }
                }
            }).start();


            MLog.e(TAG, "中崎电子秤 》》》openScale ::: end");
        } catch (Exception e) {
            MLog.e(TAG, "中崎电子秤 》》》openScale ::: 连接失败");
            ExceptionUtil.printExceptionMessage("中崎电子秤连接异常", e);
            // Cancels a timeout that may already be armed, so it cannot report a second failure
            // after this one.
            MainHandler.removeCallback(outTimeTask);
            isConnectSuccess.set(false);
            onErrorCallback("电子秤连接失败");
        }
    }

    /**
     * Maps the SDK's connect status to a listener error; only 0 lets openScale continue, and every
     * other value, listed or not, reports an error and returns false.
     */
    private boolean checkConnectStatus(int status) {
        switch (status) {
            case -5:
                MLog.e(TAG, "中崎电子秤 》》》openScale ::: 打印机参数无效");
                onErrorCallback("参数无效");
                return false;
            case -4:
                MLog.e(TAG, "中崎电子秤 》》》openScale ::: 没有该端口的访问权限");
                onErrorCallback("没有该端口的访问权限");
                return false;
            case -1:
                MLog.e(TAG, "中崎电子秤 》》》openScale ::: 端口错误");
                onErrorCallback("端口错误");
                return false;
            case 0:
                MLog.e(TAG, "中崎电子秤 》》》openScale ::: 打开成功");
                break;
            default:
                onErrorCallback("连接失败");
                return false;
        }

        return true;
    }

    /**
     * Every error from this class uses code 1; only the message differs.
     */
    private void onErrorCallback(String errorMsg) {
        if (onConnectStatusListener != null) {
            onConnectStatusListener.onError(1, errorMsg);
        }
    }

    /**
     * Expects exactly three fields: [0] a stability flag where 0 means stable and 1 unstable, [1]
     * a weight ending in g or kg; the third is not read. Anything else gives null.
     */
    private WeightInfo getWeightInfoObject(String[] weightInfo) {
        if (weightInfo == null) return null;
        if (weightInfo.length != 3) return null;

        boolean isStable;
        double weight = 0.0;

        Integer stableStatus = SafeUtil.toInteger(weightInfo[0]);
        String weightText = weightInfo[1];

        if (stableStatus == null || StringUtil.isEmpty(weightText)) return null;

        weightText = weightText.toLowerCase();

        // 0 means no recognised unit; the kg test runs second because "kg" also ends in "g" and
        // must override it.
        int unitStandard = 0;
        if (weightText.endsWith("g")) {
            unitStandard = 1;
        }
        if (weightText.endsWith("kg")) {
            unitStandard = 2;
        }
        switch (unitStandard) {
            case 1:
                // Grams are divided by 1000 to give kilograms, e.g. "1250g" gives 1250 / 1000 =
                // 1.25.
                weight = ArithmeticComputer.div(SafeUtil.toDouble(weightText.substring(0, weightText.length() - 1)), 1000, 3);
                break;
            case 2:
                // Kilograms are used as they are, e.g. "0.500kg" gives 0.5.
                weight = SafeUtil.toDouble(weightText.substring(0, weightText.length() - 2));
                break;
            default:
                break;
        }
        if (unitStandard == 0) return null;
        if (stableStatus == 0 || stableStatus == 1) {
            isStable = stableStatus == 0;
        } else {
            return null;
        }
        WeightInfo info = new WeightInfo();
        info.setStable(isStable);
        info.setWeight(weight);
        return info;
    }

    /***
     * 关闭秤的串口
     */
    @Override
    public void closeScale() {
        MLog.e(TAG, "中崎电子秤 》》》closeScale");
        try {
            // Nothing to do if the scale was never opened or is already closed.
            if (mZQScale == null) return;

            // The timeout is cancelled first so that a close during connecting does not later
            // report a connection failure.
            MainHandler.removeCallback(outTimeTask);
            mZQScale.EB_Disconnect();
            isGetWeightInfo.set(false);
            isConnectClosed.set(true);
            isConnectSuccess.set(false);

            if (onConnectStatusListener != null) {
                onConnectStatusListener.onDisConnected();
            }
            // Clearing the field makes a repeated close return early, and the polling thread sees
            // null and stops calling the SDK.
            mZQScale = null;
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("中崎电子秤关闭发生异常", e);
        }
    }

    /***
     * 清零
     */
    @Override
    public void zero() {
        MLog.e(TAG, "中崎电子秤 》》》zero");
        try {
            if (mZQScale == null) return;

            // Commands are sent only after a valid reading has confirmed the link.
            if (isConnectSuccess.get()) {
                mZQScale.EB_SetZero();
            }
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("中崎电子秤清零发生异常", e);
        }
    }

    @Override
    public void tarePre(String preTare) {

    }

    @Override
    public void tare() {
        MLog.e(TAG, "中崎电子秤 》》》tare");
        try {
            if (mZQScale == null) return;

            if (isConnectSuccess.get()) {
                mZQScale.EB_ClearTare();
            }
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("中崎电子秤去皮发生异常", e);
        }
    }

    @Override
    public boolean isConnectSuccess() {
        return isConnectSuccess.get();
    }


    /**
     * Parsed result of one poll: stability and weight in kilograms.
     */
    private static class WeightInfo {
        private boolean isStable;
        private double weight;

        public boolean isStable() {
            return isStable;
        }

        public void setStable(boolean stable) {
            isStable = stable;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }
    }

}
