/*
 * Adapts the hardware center SDK's scale to BaseScale. openScale starts the SDK's asynchronous
 * init and, in parallel, a thread that waits 5 s and reports a failure if the init callback never
 * came. On success the weight listener is registered, and net weight readings are forwarded only
 * when the value or stability differs from the last one sent. closeScale unregisters, releases and
 * drops the center, so init must be called again before the next openScale.
 */
package com.dravivia.posfor.desktop.aclas;

import com.sankuai.hardware.mthwsrvmgrsdk.MTHardwareCenter;
import com.sankuai.hardware.mthwsrvmgrsdk.WeightInfo;
import com.sankuai.hardware.mthwsrvmgrsdk.WeightListener;
import com.dravivia.posfor.desktop.App;
import com.dravivia.posfor.desktop.utils.ExceptionUtil;
import com.dravivia.posfor.desktop.utils.MLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class MeiTuanScale extends BaseScale {
    private static final String TAG = MeiTuanScale.class.getSimpleName();
    private MTHardwareCenter mtHardwareCenter;
    private AtomicBoolean connectStatus = new AtomicBoolean(false);
    /**
     * Set by the init callback whatever its outcome; the timeout thread reads it so it does not
     * send a second error after the callback already reported one.
     */
    private AtomicBoolean connectFinished = new AtomicBoolean(false);//电子秤连接是否完成

    /**
     * Last stability and net weight sent to the weight listener; the weight cache starts null, so
     * the first reading is always sent.
     */
    private AtomicBoolean stableCache = new AtomicBoolean(false);
    private AtomicReference<Float> weightValueCache = new AtomicReference<>();
    /**
     * 电子称连接开始时间
     */
    private AtomicLong connectStartTime = new AtomicLong();

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Only fetches the center; the connection itself starts with the init call in openScale.
        mtHardwareCenter = MTHardwareCenter.get();
    }

    /**
     * 打开电子秤
     */
    @Override
    public void openScale() {
        MLog.e(TAG, "openScale ::: 开启电子秤连接");
        connectStartTime.set(System.currentTimeMillis());
        connectStatus.set(false);
        connectFinished.set(false);

        // Success needs both the callback's flag and isScaleConnected(); the weight listener is
        // registered only on that path, so a failed open leaves no listener attached.
        mtHardwareCenter.init(App.application, success -> {
            connectFinished.set(true);
            if (success && mtHardwareCenter.isScaleConnected()) {
                MLog.e(TAG, "电子秤连接成功");
                connectStatus.set(true);
                if (onConnectStatusListener != null) {
                    onConnectStatusListener.onConnected();
                }
                mtHardwareCenter.registerWeightListener(onWeightListener);
            } else {
                MLog.e(TAG, "电子秤连接失败");
                if (onConnectStatusListener != null) {
                    onConnectStatusListener.onError(0, "电子秤连接失败");
                }
            }
        });

        // This loop never leaves early; it always sleeps until 5 s after connectStartTime, then
        // reports code 0 only if the callback never fired.
        new Thread(() -> {
            MLog.d(TAG, "电子秤连接超时检测线程开始运行 》》》");
            while (System.currentTimeMillis() - connectStartTime.get() < 1000 * 5) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 超时后仍未连接成功，且初始化没有回调（失败已报过），则判定连接超时
            if (!connectStatus.get() && !connectFinished.get()) {
                MLog.e(TAG, "电子秤连接超时");

                if (onConnectStatusListener != null) {
                    onConnectStatusListener.onError(0, "电子秤连接失败");
                }
            }

            MLog.d(TAG, "电子秤连接超时检测线程运行结束 》》》");
        }).start();
    }

    /**
     * 关闭电子秤
     */
    @Override
    public void closeScale() {
        MLog.e(TAG, "关闭电子秤连接");
        // The disconnect event is sent on every close of an existing center, even one that never
        // connected; the field is then nulled, so a second close does nothing, and zero or tare
        // afterwards throw inside their try and are only logged.
        if (null != mtHardwareCenter) {
            mtHardwareCenter.unregisterWeightListener(onWeightListener);
            mtHardwareCenter.release();
            connectStatus.set(false);

            if (onConnectStatusListener != null) {
                onConnectStatusListener.onDisConnected();
            }
        }
        mtHardwareCenter = null;
    }

    /**
     * 美团官方库监听
     */
    private WeightListener onWeightListener = new WeightListener() {
        @Override
        public void onWeightChange(WeightInfo weightInfo) {
            boolean stable = weightInfo.isStable();
            float weightValue = weightInfo.getNetWeight();
            // The listener check comes first, so while no listener is set the caches stay
            // unchanged. Float.equals compares exact values; e.g. 0.5 then 0.5, both stable, sends
            // once, while 0.5 then 0.50001 sends twice.
            if (onWeightInfoListener != null
                    && (stable != stableCache.get() || !Float.valueOf(weightValue).equals(weightValueCache.get()))) {
                MLog.d(TAG, "weight ::: " + weightValue + " stable ::: " + stable);
                stableCache.set(stable);
                weightValueCache.set(weightValue);
                onWeightInfoListener.onWeightInfoChanged(stable, String.valueOf(weightValue));
            }
        }
    };

    /**
     * 归零操作
     */
    @Override
    public void zero() {
        try {
            mtHardwareCenter.doZeroing();
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("电子秤发送归零指令发生异常", e);
        }
    }

    /**
     * 去皮操作
     */
    @Override
    public void tare() {
        try {
            mtHardwareCenter.doTaring();
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("电子秤发送去皮指令发生异常", e);
        }
    }

    /**
     * 预制去皮操作
     */
    @Override
    public void tarePre(String preTare) {

    }

    @Override
    public boolean isConnectSuccess() {
        return connectStatus.get();
    }
}
