/*
 * Wraps the scale library's ScaleManager service as one shared BaseScale and turns its
 * asynchronous connect callbacks and weight readings into calls on onConnectStatusListener and
 * onWeightInfoListener. openScale binds the service and starts a thread that waits up to 10 s for
 * isConnectSuccess. If the connect callback arrives after that timeout, the service is torn down
 * and isDisconnecting is set. While that flag is set, openScale hands off to runDisConnectWatcher,
 * which waits for onServiceDisconnect to clear it and then reopens. Once connected, onGetData
 * forwards weight changes in kilograms, dropping repeated stable readings of the same value.
 */
package com.dravivia.posfor.desktop.aclas;

import android.os.RemoteException;

import com.sunmi.scalelibrary.ScaleResult;
import com.dravivia.posfor.desktop.App;
import com.dravivia.posfor.desktop.common.thread.MainHandler;
import com.dravivia.posfor.desktop.utils.ArithmeticComputer;
import com.dravivia.posfor.desktop.utils.ExceptionUtil;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.ToastMan;

import java.util.concurrent.atomic.AtomicBoolean;

public class SunMiScale extends BaseScale {

    private static final String TAG = SunMiScale.class.getSimpleName();

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance through this field.
     */
    private static volatile SunMiScale instance;

    /**
     * Set by init, or lazily by openScale when null; it is nulled after every teardown so the next
     * openScale fetches a fresh manager.
     */
    private com.sunmi.scalelibrary.ScaleManager scaleManager;

    //电子秤连接状态唯一的标识
    private AtomicBoolean isConnectSuccess = new AtomicBoolean(false);
    //电子秤开始连接的时候，标记起始连接时间，用于判断连接是否超时
    private long startConnectTime = 0L;
    //电子秤即将断开连接的时候，标记起始断开时间，重连的时候会判断是否超时
    private long startDisconnectTime = 0L;
    //电子秤是否处于断开连接的状态中
    private AtomicBoolean isDisconnecting = new AtomicBoolean(false);
    //电子秤重量稳定状态标记
    private AtomicBoolean isStableStatus = new AtomicBoolean(false);
    //电子秤正处于无法连接的重连中
    private AtomicBoolean isUnConnectWatchThreadRunning = new AtomicBoolean(false);
    //重量的缓存
    private int weightValueCache = 0;

    private SunMiScale() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two racing callers from each creating an instance.
     */
    public static SunMiScale getInstance() {

        if (instance == null) {
            synchronized (SunMiScale.class) {
                if (instance == null) {
                    instance = new SunMiScale();
                }
            }
        }
        return instance;
    }

    @Override
    public void init() {
        // openScale also fetches the manager when it is null, so calling init first is not
        // required.
        scaleManager = com.sunmi.scalelibrary.ScaleManager.getInstance(App.application);
    }

    /**
     * Preset tare is not supported by this scale; the call does nothing.
     */
    @Override
    public void tarePre(String preTare) {

    }

    @Override
    public void openScale() {
        MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4 \u300b\u300b\u300bopenScale");
        if (null == scaleManager) {
            scaleManager = com.sunmi.scalelibrary.ScaleManager.getInstance(App.application);
        }
        // While a teardown is pending, no new connect starts here; the check on
        // isUnConnectWatchThreadRunning skips starting a watcher when one has already marked
        // itself running.
        if (isDisconnecting.get()) {
            if (!isUnConnectWatchThreadRunning.get()) {
                MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u6b63\u5728\u65ad\u5f00\u8fde\u63a5\u670d\u52a1\uff0c\u8bf7\u7a0d\u540e\u91cd\u8fde \u300b\u300b\u300b");
                runDisConnectWatcher();
            }
            // Returns without connecting; the watcher's later openScale call makes the actual
            // connection.
            return;
        }
        // Set the start time before connecting because the timeout thread measures its 10 s from
        // here. Each attempt has its own timeout flag, so a late callback of an earlier attempt
        // that timed out is still torn down after a retry.
        startConnectTime = System.currentTimeMillis();
        //标记电子秤连接是否已经超时
        AtomicBoolean isConnectTimeOut = new AtomicBoolean(false);
        // connectService returns at once; success or loss of the service is reported only through
        // these callbacks.
        scaleManager.connectService(new com.sunmi.scalelibrary.ScaleManager.ScaleServiceConnection() {
            @Override
            public void onServiceConnected() {
                // The timeout thread has already reported an error for this attempt, so the late
                // service is disconnected rather than reported as connected. isDisconnecting and
                // startDisconnectTime are set so the next openScale waits for onServiceDisconnect
                // through the watcher.
                if (isConnectTimeOut.get()) {
                    MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u5df2\u7ecf\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5 \u300b\u300b\u300b");
                    try {
                        isDisconnecting.set(true);
                        startDisconnectTime = System.currentTimeMillis();
                        scaleManager.cancelGetData();
                        scaleManager.onDestroy();
                        scaleManager = null;
                    } catch (RemoteException e) {
                        // The teardown did not happen, so no disconnect is pending.
                        isDisconnecting.set(false);
                        e.printStackTrace();
                    }
                    MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u5df2\u7ecf\u8fde\u63a5\u8d85\u65f6\uff0c\u65ad\u5f00\u8fdc\u7a0b\u670d\u52a1\u8fde\u63a5 \u300b\u300b\u300b");
                    return;
                }
                MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4 \u300b\u300b\u300b\u8fde\u63a5\u6210\u529f");
                // Must be set before onGetData, which returns early unless it is true; the timeout
                // thread also polls this flag to stop waiting.
                isConnectSuccess.set(true);
                if (null != onConnectStatusListener) {
                    onConnectStatusListener.onConnected();
                }
                onGetData();
            }

            @Override
            public void onServiceDisconnect() {
                MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\uff0c\u8fdc\u7a0b\u670d\u52a1\u8fde\u63a5\u5df2\u65ad\u5f00 \u300b\u300b\u300b");
                // Clearing isDisconnecting here is what lets runDisConnectWatcher go on to
                // reconnect.
                isConnectSuccess.set(false);
                isDisconnecting.set(false);
            }
        });
        // Polls every 500 ms, so success is seen within about half a second, and a timeout is
        // declared between 10 and 10.5 s after startConnectTime. For example, a connection at 3.2
        // s is seen at the 3.5 s check.
        new Thread(() -> {
            MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u8fde\u63a5\u8d85\u65f6\u72b6\u6001\u7ebf\u7a0b \u300b\u300b\u300b\u542f\u52a8");

            while (System.currentTimeMillis() - startConnectTime < 10 * 1000) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isConnectSuccess.get()) {
                    break;
                }
            }
            if (isConnectSuccess.get()) {
                MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u8fde\u63a5\u8d85\u65f6\u72b6\u6001\u7ebf\u7a0b \u300b\u300b\u300b\u8fde\u63a5\u6210\u529f");
            } else {
                // Marks only this attempt's flag, so its onServiceConnected, if it still arrives,
                // takes the teardown branch.
                isConnectTimeOut.set(true);
                MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u8fde\u63a5\u8d85\u65f6\u72b6\u6001\u7ebf\u7a0b \u300b\u300b\u300b\u8fde\u63a5\u8d85\u65f6");
                if (null != onConnectStatusListener) {
                    // Every onError call in this class passes code 1.
                    onConnectStatusListener.onError(1, "\u7535\u5b50\u79e4\u8fde\u63a5\u5931\u8d25");
                }
            }
        }).start();

    }

    /**
     * Polls every 500 ms until onServiceDisconnect clears isDisconnecting or 10 s have passed
     * since startDisconnectTime. If the flag is cleared, it calls openScale, which now passes the
     * isDisconnecting check. Otherwise it clears the flag itself and reports an error.
     */
    private void runDisConnectWatcher() {
        new Thread(() -> {
            // Set inside the new thread and cleared at its end on both outcomes.
            isUnConnectWatchThreadRunning.set(true);
            // If startDisconnectTime is already more than 10 s old, the loop body never runs and
            // the outcome rests on the flag as it stands.
            while (System.currentTimeMillis() - startDisconnectTime < 10 * 1000) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u91cd\u8fde\u76d1\u63a7\u7ebf\u7a0b \u300b\u300b\u300b\u6b63\u5728\u65ad\u5f00\u8fde\u63a5\u670d\u52a1\uff0c\u8bf7\u7a0d\u540e\u91cd\u8fde \u300b\u300b\u300b");
                if (!isDisconnecting.get()) {
                    MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u91cd\u8fde\u76d1\u63a7\u7ebf\u7a0b \u300b\u300b\u300b\u670d\u52a1\u8fde\u63a5\u5df2\u65ad\u5f00 \u300b\u300b\u300b");
                    break;
                }
            }
            if (!isDisconnecting.get()) {
                MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u91cd\u8fde\u76d1\u63a7\u7ebf\u7a0b \u300b\u300b\u300b\u670d\u52a1\u8fde\u63a5\u5df2\u65ad\u5f00, \u5373\u5c06\u53d1\u8d77\u91cd\u8fde");
                // openScale runs on this background thread, so the new connect and its timeout
                // thread are started from here.
                openScale();
            } else {
                MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u91cd\u8fde\u76d1\u63a7\u7ebf\u7a0b \u300b\u300b\u300b\u8d85\u65f6\uff0c\u653e\u5f03\u8fde\u63a5");
                // Forcing the flag off lets the next openScale connect directly instead of
                // starting another watcher.
                isDisconnecting.set(false);
                if (null != onConnectStatusListener) {
                    onConnectStatusListener.onError(1, "\u7535\u5b50\u79e4\u8fde\u63a5\u5931\u8d25");
                }
            }
            isUnConnectWatchThreadRunning.set(false);
        }).start();
    }

    private void onGetData() {
        MLog.e(TAG, "\u83b7\u53d6\u5546\u7c73\u7535\u5b50\u79e4\u6570\u636e \u300b\u300b\u300b");
        try {
            if (!isConnectSuccess.get()) {
                MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u670d\u52a1\u672a\u8fde\u63a5 \u300b\u300b\u300b");
                return;
            }
            scaleManager.getData(new ScaleResult() {
                @Override
                public void getResult(int weightValue, int unit, boolean isStable) {
                    // Unstable readings are always forwarded. The first stable reading after an
                    // unstable one is forwarded, and later stable readings only when the grams
                    // differ. For example, unstable 120, stable 125, stable 125, stable 126
                    // forwards 120, 125 and 126 but skips the second 125.
                    boolean canUpdateWeightInfo = false;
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
                        // The cache and stable flag are updated even with no listener, so a
                        // listener attached later hears only later changes.
                        if (null != onWeightInfoListener) {
                            //商米电子秤的重量单位是 克，转换为千克
                            String weightValueString = ArithmeticComputer.div(String.valueOf(weightValue), String.valueOf(1000), 3);
                            MLog.d(TAG, "\u5546\u7c73\u7535\u5b50\u79e4\u91cd\u91cf\u4fe1\u606f ::: isStable = " + isStable + "  weightValue = " + weightValueString);
                            onWeightInfoListener.onWeightInfoChanged(isStable, weightValueString);
                        }
                    }
                }

                @Override
                public void getStatus(final boolean isLightWeight, final boolean overload, final boolean hasError, final boolean calibrate) {
                    // Posted to the UI thread, where the toasts are shown. Each true flag shows
                    // its own toast, so one callback can show several; isLightWeight is not read.
                    MainHandler.runOnUiThread(() -> {
                        if (overload) {
                            MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4 ::: \u79e4\u91cd\u91cf\u8fc7\u8f7d");
                            ToastMan.show("\u79e4\u91cd\u91cf\u8fc7\u8f7d");
                        }
                        if (hasError) {
                            MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4 ::: \u79e4\u6e05\u96f6\u9519\u8bef");
                            ToastMan.show("\u79e4\u6e05\u96f6\u9519\u8bef");
                        }
                        if (calibrate) {
                            MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4 ::: \u79e4\u6807\u5b9a\u9519\u8bef");
                            ToastMan.show("\u79e4\u6807\u5b9a\u9519\u8bef");
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            // A failed getData is reported as a read error; the connection flags are left as they
            // were.
            ExceptionUtil.printExceptionMessage("\u5546\u7c73\u7535\u5b50\u79e4\u8bfb\u53d6\u6570\u636e\u53d1\u751f\u5f02\u5e38", e);
            if (null != onConnectStatusListener) {
                onConnectStatusListener.onError(1, "\u7535\u5b50\u79e4\u8bfb\u53d6\u6570\u636e\u5f02\u5e38");
            }
        }
    }

    /**
     * Teardown happens only while connected; otherwise the manager is kept. onDisConnected is
     * reported at once, before the service's own disconnect callback, and isDisconnecting makes
     * any openScale in between wait for that callback.
     */
    @Override
    public void closeScale() {
        MLog.e(TAG, "\u5546\u7c73\u7535\u5b50\u79e4 \u300b\u300b\u300bcloseScale");
        try {
            if (null == scaleManager) {
                return;
            }
            if (isConnectSuccess.get()) {
                isDisconnecting.set(true);
                startDisconnectTime = System.currentTimeMillis();
                scaleManager.cancelGetData();
                scaleManager.onDestroy();
                scaleManager = null;
                isConnectSuccess.set(false);
                if (null != onConnectStatusListener) {
                    onConnectStatusListener.onDisConnected();
                }
            }
        } catch (RemoteException e) {
            // The teardown failed, so no disconnect is pending; isConnectSuccess stays true if the
            // exception came before it was cleared.
            isDisconnecting.set(false);
            ExceptionUtil.printExceptionMessage("\u5546\u7c73\u7535\u5b50\u79e4\u5173\u95ed\u53d1\u751f\u5f02\u5e38", e);
        }
    }

    @Override
    public void zero() {
        try {
            if (null == scaleManager) {
                return;
            }
            scaleManager.zero();
        } catch (RemoteException e) {
            ExceptionUtil.printExceptionMessage("\u5546\u7c73\u7535\u5b50\u79e4\u6e05\u96f6\u53d1\u751f\u5f02\u5e38", e);
        }
    }

    @Override
    public void tare() {
        try {
            if (null == scaleManager) {
                return;
            }
            scaleManager.tare();
        } catch (RemoteException e) {
            ExceptionUtil.printExceptionMessage("\u5546\u7c73\u7535\u5b50\u79e4\u53bb\u76ae\u53d1\u751f\u5f02\u5e38", e);
        }
    }

    @Override
    public boolean isConnectSuccess() {
        return isConnectSuccess.get();
    }
}
