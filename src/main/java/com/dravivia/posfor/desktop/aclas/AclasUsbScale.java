/*
 * Drives a USB electronic scale through the AclasScaler SDK and turns its callbacks into the
 * BaseScale listener events. init builds the SDK object once. openScale connects on a new thread
 * and, when the connect call does not return -1, starts a second thread that reports a failure if
 * no callback arrives within 4 s of the open. Each reading in onRcvData is compared with the last
 * one passed on, and only changes reach the weight listener. Each reading also pushes back a 2 s
 * reconnect task on a Handler, so when readings stop for 2 s the task reconnects to the cached
 * device path while status events are held back from the listener.
 */
package com.dravivia.posfor.desktop.aclas;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.example.scaler.AclasScaler;
import com.dravivia.posfor.desktop.App;
import com.dravivia.posfor.desktop.domain.enums.WeightScaleBrand;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SharedCacheUtil;
import com.dravivia.posfor.desktop.utils.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 顶尖电子秤
 */
public class AclasUsbScale extends BaseScale {
    private static final String TAG = AclasUsbScale.class.getSimpleName();

    /**
     * Handler 的子线程对象
     */
    private Handler subThreadHandler;

    /**
     * 电子秤操作对象
     */
    private AclasScaler aclasScaler = null;
    /**
     * 重量详情对象
     */
    private AclasScaler.WeightInfoNew m_weight = null;
    /**
     * 定剑电子秤设备号列表
     */
    private ArrayList<String> m_listDevs = new ArrayList<String>();

    /**
     * m_bTare and m_bZero follow the tare and zero flags of the most recent reading that was not
     * an overload.
     */
    private boolean m_bTare = false;
    private boolean m_bZero = false;

    /**
     * 电子秤稳定标志
     */
    private boolean m_bStable = false;

    private boolean enableReadWeight = false;

    /**
     * Stability flag and weight text last passed to the weight listener, which onRcvData compares
     * with each new reading to drop repeats; weightValue starts null, so the first reading always
     * differs.
     */
    private AtomicBoolean stableValue = new AtomicBoolean(false);

    private AtomicReference<String> weightValue = new AtomicReference<>();

    /**
     * 电子秤连接成功标记
     */
    private AtomicBoolean isConnectSuccess = new AtomicBoolean(false);

    /**
     * Time of the latest openScale call; the timeout thread measures its 4 s from this value and
     * reads it on every pass, so a new openScale restarts the count.
     */
    private AtomicLong connectStartTime = new AtomicLong();

    /**
     * 标志电子秤连接回调函数是否已经执行完毕，打开时设置为 false
     */
    private AtomicBoolean connectFinished = new AtomicBoolean(false);

    /**
     * Set while mConnectDetectTask runs its reconnect call; the SDK callbacks check it and then
     * skip forwarding connect, disconnect and error events, so a background reconnect is not
     * reported as a new connection.
     */
    private AtomicBoolean isReConnect = new AtomicBoolean(false);


    /**
     * 电子秤模块监听
     */
    private AclasScaler.AclasScalerListener m_listener = new AclasScaler.AclasScalerListener() {
        @Override
        public void onError(int iErrCode, String szErrMessage) {
            // Marks the attempt as answered so the timeout thread stays silent, and clears the
            // connected flag, which also makes mConnectDetectTask return without reconnecting.
            MLog.d(TAG, "连接失败 》》》 onError : " + iErrCode + " str : " + szErrMessage);

            connectFinished.set(true);
            isConnectSuccess.set(false);

            if (onConnectStatusListener != null && !isReConnect.get()) {
                onConnectStatusListener.onError(iErrCode, szErrMessage);
            }
        }

        @Override
        public void onDisConnected() {
            MLog.d(TAG, "断开连接 》》》");

            // Only a change from connected is reported, so a repeated disconnect, or the one after
            // closeScale (which clears isConnectSuccess first), does not reach the listener.
            connectFinished.set(true);

            if (isConnectSuccess.get()) {
                isConnectSuccess.set(false);
                if (onConnectStatusListener != null && !isReConnect.get()) {
                    onConnectStatusListener.onDisConnected();
                }
            }
        }

        @Override
        public void onConnected() {
            MLog.d(TAG, "连接成功 》》》");

            // Both flags are set before the listener runs, so the timeout thread, polling every
            // 100 ms, sees success and exits.
            connectFinished.set(true);
            isConnectSuccess.set(true);
            if (onConnectStatusListener != null && !isReConnect.get()) {
                onConnectStatusListener.onConnected();
            }

            // 创建 Handler 用于重连检测任务
            try {
                // The handler is made once and kept across reconnects, so later onConnected calls
                // reuse it.
                if (subThreadHandler == null) {
                    // A Handler needs a Looper. If the callback thread has none, the handler gets a
                    // thread of its own, so this callback returns and the SDK keeps its thread.
                    Looper looper = Looper.myLooper();
                    if (looper == null) {
                        MLog.e(TAG, "HandlerThread.start() 》》》");
                        HandlerThread handlerThread = new HandlerThread(TAG);
                        handlerThread.start();
                        looper = handlerThread.getLooper();
                    }
                    subThreadHandler = new Handler(looper);
                    MLog.e(TAG, "create Handler object 》》》");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the status read succeeds, the id, range, firmware and SDK versions and iGravity
            // are gathered into one log line and used for nothing else.
            AclasScaler.ScaleStatus scaleStatus = aclasScaler.new ScaleStatus();
            boolean bFlag = aclasScaler.AclasGetScaleStatus(scaleStatus);
            MLog.d(TAG, "onConnected bFlag = " + bFlag);

            if (bFlag) {
                String tmpInfo = "";
                //查看电子称的ID 信息
                String strId = aclasScaler.AclasReadId();
                tmpInfo += " Id:";
                tmpInfo += strId;
                // 查看当前的 最大量程
                int iRange = aclasScaler.AclasGetRange();
                // Range codes 6 to 11 map to 15, 30, 60, 150, 300 and 600 kg; any other code adds
                // no capacity to the text.
                if (iRange == 6)
                    tmpInfo += " 15 kg ";
                else if (iRange == 7)
                    tmpInfo += " 30 kg ";
                else if (iRange == 8)
                    tmpInfo += " 60 kg ";
                else if (iRange == 9)
                    tmpInfo += " 150 kg ";
                else if (iRange == 10)
                    tmpInfo += " 300 kg ";
                else if (iRange == 11)
                    tmpInfo += " 600 kg ";
                //查看固件版本和SDK版本
                String strVersion = aclasScaler.AclasReadVersion();
                tmpInfo += " FW:";
                tmpInfo += strVersion;
                tmpInfo += " SDK:";
                strVersion = aclasScaler.AclasSDKVersion();
                tmpInfo += strVersion;
                tmpInfo += " ";
                tmpInfo += String.valueOf(scaleStatus.iGravity);
                MLog.d(TAG, "电子秤设备信息 ::: " + tmpInfo);
            }
        }

        /**
         * 电子称返回信息
         */
        @Override
        public void onRcvData(final AclasScaler.WeightInfoNew weightInfo) {
            // No detect task is scheduled until a connect callback has fired. Each reading removes
            // the pending task and posts it again 2000 ms ahead, so it only runs after 2 s without
            // data; e.g. readings at 0 s and 1.5 s push the run to 3.5 s.
            if (connectFinished.get()) {
                if (subThreadHandler != null) {
                    subThreadHandler.removeCallbacks(mConnectDetectTask);
                    subThreadHandler.postDelayed(mConnectDetectTask, 1000 * 2);
                }
            }

            m_weight = weightInfo;
            // During an overload the listener gets the tare weight with its stability flag if the
            // tare flag is set, otherwise an unstable "-99".
            if (m_weight.isOverWeight) {
                MLog.d(TAG, "重量异常 》》》");
                // The stored weight is dropped, so the first reading after the overload is passed on
                // even when it equals the one before it.
                weightValue.set(null);
                if (weightInfo.isTare) {
                    if (null != onWeightInfoListener) {
                        onWeightInfoListener.onWeightInfoChanged(weightInfo.isStable, String.valueOf(weightInfo.tareWeight));
                    }
                } else {
                    if (null != onWeightInfoListener) {
                        onWeightInfoListener.onWeightInfoChanged(false, "-99");
                    }
                }
            } else {

                // Each XOR is true only when the two flags differ, so after these three steps
                // every cached flag equals the reading's flag.
                if (m_weight.isStable ^ m_bStable) {
                    m_bStable = m_weight.isStable;
                }
                if (m_weight.isTare ^ m_bTare) {
                    m_bTare = m_weight.isTare;
                }
                if (m_weight.isZeroMode ^ m_bZero) {
                    m_bZero = m_weight.isZeroMode;
                }
                String weightValueStr = m_weight.toString();
                // Empty text ends the call before the caches change, so the listener hears nothing
                // for that reading.
                if (StringUtil.isEmpty(weightValueStr)) {
                    return;
                }

                /**
                 * 缓存一下稳定和重量，如果上一次的重量和稳定和当前重量和稳定一致则需要过滤掉
                 * 此处为提升体验进行重量和稳定的缓存
                 */
                if (stableValue.get() != m_bStable || !weightValueStr.equals(weightValue.get())) {
                    // Either a changed stability flag or changed text passes; e.g. text "1.250kg"
                    // stable twice notifies once with "1.250", and a following unstable "1.250kg"
                    // notifies again.
                    stableValue.set(m_bStable);
                    weightValue.set(weightValueStr);
                    MLog.d(TAG, "stableValue = " + stableValue.get() + " weightValue = " + weightValue.get());
                    if (null != onWeightInfoListener) {
                        // The listener gets the values read back from the caches, with every "kg"
                        // removed from the text.
                        onWeightInfoListener.onWeightInfoChanged(stableValue.get(), weightValue.get().replace("kg", ""));
                    }
                }
            }
        }

        /**
         * 电子称模块固件升级进度
         */
        @Override
        public void onUpdateProcess(int iTotal, int iProcess) {

        }
    };

    /**
     * Runs on subThreadHandler after 2 s without a reading. It gives up unless the scale is marked
     * connected, the cached brand is DING_JIAN_USB and a device path is cached; otherwise it
     * reconnects with the same USB call as openScale.
     */
    private Runnable mConnectDetectTask = new Runnable() {
        @Override
        public void run() {
            if (!isConnectSuccess.get()) {
                MLog.d(TAG, "顶尖USB电子秤 》》》重连任务 》》》当前秤初始化连接未成功，或已主动断开连接");
                return;
            }

            // 先查看是否是当前的秤
            if (SharedCacheUtil.getInstance().getScaleBrand() != WeightScaleBrand.DING_JIAN_USB) {
                MLog.d(TAG, "顶尖USB电子秤 》》》重连任务 》》》当前未使用顶尖USB秤");
                return;
            }

            String path = SharedCacheUtil.getInstance().getScaleDevicePath();
            if (StringUtil.isEmpty(path)) {
                MLog.d(TAG, "顶尖USB电子秤 》》》重连任务 》》》当前秤地址为空");
                return;
            }

            // The flag is raised only around the connect call, so callbacks that the call triggers
            // while it runs are not forwarded.
            isReConnect.set(true);
            MLog.d(TAG, "顶尖USB电子秤 》》》重连任务 》》》开始重连");
            int iErrCode = aclasScaler.AclasConnectWithUsb(path);
            MLog.d(TAG, "顶尖USB电子秤 》》》重连任务 》》》重连结果 result = " + iErrCode);
            isReConnect.set(false);
        }
    };

    @Override
    public void init() {
        // Repeated calls keep one SDK instance and one listener; openScale, closeScale, zero, tare
        // and tarePre return early while it is null, so init must come first.
        if (aclasScaler != null) {
            return;
        }
        aclasScaler = new AclasScaler(1, App.application, m_listener);

        aclasScaler.bLogFalg = false;
    }

    @Override
    public void openScale() {
        MLog.d(TAG, "openScale 》》》");
        if (aclasScaler == null) {
            MLog.d(TAG, "openScale ::: aclasScaler is null");
            return;
        }

        // Flags are cleared and the start time stamped before any thread starts, so the timeout
        // thread judges only what happens after this call.
        isConnectSuccess.set(false);
        connectFinished.set(false);
        connectStartTime.set(System.currentTimeMillis());

        final String path = SharedCacheUtil.getInstance().getScaleDevicePath();
        // The baudrate is only logged; the USB connect call takes just the path.
        final Long baudrate = SharedCacheUtil.getInstance().getScaleDeviceBaudrate();
        MLog.d(TAG, "openScale 》》》path = " + path);
        MLog.d(TAG, "openScale 》》》baudrate = " + baudrate);

        // Polls every 100 ms until 4 s have passed since connectStartTime, leaving early once
        // connected; because it starts only after the connect call returns, a connect call that
        // itself took over 4 s skips the loop entirely.
        Thread checkTimeoutThread = new Thread(() -> {
            MLog.d(TAG, "电子秤连接超时检测线程开始运行 》》》");
            while (System.currentTimeMillis() - connectStartTime.get() < 1000 * 4) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 连接已成功，直接退出监听
                if (isConnectSuccess.get()) {
                    MLog.e(TAG, "电子秤连接超时检测线程 》》》检测到连接成功，退出监测");
                    break;
                }
            }

            // 连接成功 或 电子秤连接回调函数已经返回成功或失败结果，都不需要在判断连接超时
            if (!isConnectSuccess.get() && !connectFinished.get()) {
                MLog.e(TAG, "电子秤连接超时");

                // The error with code 0 is sent only when neither success nor any SDK callback was
                // seen, so it does not repeat an onError already sent.
                if (onConnectStatusListener != null) {
                    onConnectStatusListener.onError(0, "电子秤连接失败");
                }
            }

            MLog.d(TAG, "电子秤连接超时检测线程运行结束 》》》");
        });

        // The connect call runs on its own thread so openScale returns at once; a -1 result skips
        // the timeout watch, so no timeout error follows it.
        Thread openScaleThread = new Thread(() -> {
            MLog.d(TAG, "连接顶尖USB电子秤 》》》");
            final int result = aclasScaler.AclasConnectWithUsb(path);
            MLog.d(TAG, "连接顶尖USB电子秤 》》》 result = " + result);
            if (result != -1) {
                checkTimeoutThread.start();
            }
        });
        openScaleThread.start();
    }

    @Override
    public void closeScale() {
        MLog.d(TAG, "closeScale 》》》");
        if (aclasScaler == null) {
            MLog.d(TAG, "closeScale ::: aclasScaler is null");
            return;
        }

        // Removing the pending task and clearing isConnectSuccess before disconnecting keeps
        // mConnectDetectTask from reconnecting and keeps the resulting onDisConnected from
        // reaching the listener.
        if (subThreadHandler != null) {
            subThreadHandler.removeCallbacks(mConnectDetectTask);
        }

        isConnectSuccess.set(false);
        aclasScaler.AclasDisconnect();
    }

    @Override
    public void zero() {
        MLog.d(TAG, "zero 》》》");
        if (aclasScaler == null) {
            MLog.d(TAG, "zero ::: aclasScaler is null");
            return;
        }
        // The SDK's result flag is only logged, not returned or reported.
        boolean bFlag = aclasScaler.AclasZero();
        MLog.d(TAG, "归零 ::: bFlag = " + bFlag);
    }

    @Override
    public void tare() {
        MLog.d(TAG, "tare 》》》");
        if (aclasScaler == null) {
            MLog.d(TAG, "tare ::: aclasScaler is null");
            return;
        }
        boolean bFlag = aclasScaler.AclasTare();
        MLog.d(TAG, "去皮 ::: bFlag = " + bFlag);
    }

    @Override
    public void tarePre(String preTare) {
        MLog.d(TAG, "tarePre 》》》");
        if (aclasScaler == null) {
            MLog.d(TAG, "tarePre ::: aclasScaler is null");
            return;
        }
        // preTare must be a decimal integer string; anything else, including null, makes
        // Integer.valueOf throw NumberFormatException, which is not caught here.
        boolean bFlag = aclasScaler.AclasSetPreTare(Integer.valueOf(preTare));
        MLog.d(TAG, "预制去皮 ::: bFlag = " + bFlag);
    }

    @Override
    public boolean isConnectSuccess() {
        return isConnectSuccess.get();
    }

    public AclasScaler getAclasScaler() {
        return aclasScaler;
    }
}
