/*
 * Connects the BaseScale interface to the AclasScaler SDK and reports connection and weight events
 * to the listeners held by the base class. init must run first, because every other method logs
 * and returns while the scaler is null. openScale clears the connection flags, connects using the
 * cached device path and baud rate, and starts a four-second watchdog thread. The SDK callbacks
 * mark the attempt finished, confirm success with a status query, and forward weight readings only
 * when their stability or text changes.
 */
package com.dravivia.posfor.desktop.aclas;

import com.example.scaler.AclasScaler;
import com.dravivia.posfor.desktop.App;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SharedCacheUtil;
import com.dravivia.posfor.desktop.utils.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * aclas电子秤
 */

public class AclasScale extends BaseScale{
    private static final String TAG = AclasScale.class.getSimpleName();

    /**
     * Created once by init; until then every operation returns early.
     */
    private AclasScaler aclasScaler = null;
    /**
     * Holds the latest SDK reading. Of the mirrored flags below, only m_bStable is later read.
     */
    private AclasScaler.WeightInfoNew m_weight = null;
    private ArrayList<String> m_listDevs = new ArrayList<>();
    private boolean m_bTare = false;
    private boolean m_bZero = false;
    private boolean m_bStable = false;
    private boolean enableReadWeight = false;

    /**
     * Holds the last forwarded stability and weight text, used to suppress duplicate readings.
     * weightValue starts as null, so the first reading always passes.
     */
    private AtomicBoolean stableValue = new AtomicBoolean(false);
    private AtomicReference<String> weightValue = new AtomicReference<>();
    /**
     * True only after onConnected's status query succeeds. It is cleared by openScale and
     * onDisConnected.
     */
    private AtomicBoolean isConnectSuccess = new AtomicBoolean(false);//电子秤是否连接成功
    private AtomicLong connectStartTime = new AtomicLong();//电子秤连接起始时间
    /**
     * Set by any connect, error or disconnect callback and cleared by openScale. The watchdog
     * reports a timeout only while this is still false.
     */
    private AtomicBoolean connectFinished = new AtomicBoolean(false);//电子秤连接是否完成
    private AclasScaler.AclasScalerListener m_listener = new AclasScaler.AclasScalerListener() {
        @Override
        public void onError(final int i, String s) {
            MLog.d(TAG, "连接失败 》》》 onError : " + i + " str : " + s);
            // Marking the attempt finished keeps the watchdog from sending a second error for the
            // same attempt.
            connectFinished.set(true);
            if (onConnectStatusListener != null) {
                onConnectStatusListener.onError(i, s);
            }
        }

        @Override
        public void onDisConnected() {
            MLog.d(TAG, "断开连接 》》》");
            connectFinished.set(true);
            // A disconnect is reported only for a connection that had succeeded. After an error or
            // a failed status check, no onDisConnected is passed on.
            if (isConnectSuccess.get()) {
                isConnectSuccess.set(false);
                if (onConnectStatusListener != null) {
                    onConnectStatusListener.onDisConnected();
                }
            }
        }

        @Override
        public void onConnected() {
            MLog.d(TAG, "连接成功 》》》");
            connectFinished.set(true);
            try {
                // Waits one second before querying status. If interrupted, it logs the
                // interruption and still queries.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AclasScaler.ScaleStatus scaleStatus = aclasScaler.new ScaleStatus();
            // Success is decided by this status query, not by the callback alone. A false result
            // is reported as onError(0, ...).
            boolean bFlag = aclasScaler.AclasGetScaleStatus(scaleStatus);
            MLog.d(TAG, "onConnected bFlag = " + bFlag);
            isConnectSuccess.set(bFlag);
            if (onConnectStatusListener != null) {
                if (bFlag) {
                    onConnectStatusListener.onConnected();
                } else {
                    onConnectStatusListener.onError(0, "电子秤连接失败");
                }
            }
            // Builds a log line only, with the id, capacity, firmware and SDK versions and the
            // gravity value.
            if (bFlag) {
                String strId = aclasScaler.AclasReadId();
                String show = "";
                show += " Id:" + strId;
                int iRange = aclasScaler.AclasGetRange();
                // Range codes 6 to 11 map to the capacity labels shown. Any other code adds no
                // label.
                if (iRange == 6) {
                    show += " 15 kg "; //15kg
                } else if (iRange == 7) {
                    show += " 30 kg "; //30kg
                } else if (iRange == 8) {
                    show += " 60 kg ";
                } else if (iRange == 9) {
                    show += " 150 kg ";
                } else if (iRange == 10) {
                    show += " 300 kg ";
                } else if (iRange == 11) {
                    show += " 600 kg ";
                }
                String strVersion = aclasScaler.AclasReadVersion();
                show += " FW:" + strVersion;
                strVersion = aclasScaler.AclasSDKVersion();
                show += " SDK:" + strVersion;
                show += " ";
                show += scaleStatus.iGravity;
                MLog.d(TAG, "连接成功 ::: " + show);
            }
        }

        @Override
        public void onRcvData(AclasScaler.WeightInfoNew weightInfoNew) {
            m_weight = weightInfoNew;
            if (m_weight.isOverWeight) {
                MLog.d(TAG, "重量异常 》》》");
                // The stored weight is dropped, so the first reading after the overload is passed on
                // even when it equals the one before it.
                weightValue.set(null);
                // An overload with tare forwards the tare weight with its stable flag. Without
                // tare, it forwards "-99" marked unstable.
                if (weightInfoNew.isTare) {
                    if (onWeightInfoListener != null) {
                        onWeightInfoListener.onWeightInfoChanged(weightInfoNew.isStable, String.valueOf(weightInfoNew.tareWeight));
                    }
                } else {
                    if (onWeightInfoListener != null) {
                        onWeightInfoListener.onWeightInfoChanged(false, "-99");
                    }
                }
            } else {
                // XOR is true only when the flags differ, so each mirror simply ends up equal to
                // the new reading.
                if (m_weight.isStable ^ m_bStable) {
                    m_bStable = m_weight.isStable;
                }
                if (m_weight.isTare ^ m_bTare) {
                    m_bTare = m_weight.isTare;
                }
                if (m_weight.isZeroMode ^ m_bZero) {
                    m_bZero = m_weight.isZeroMode;
                }
                String content = m_weight.toString();
                // An empty reading returns without touching the stored values.
                if (StringUtil.isEmpty(content)) {
                    return;
                }
                // Example: "1.250kg" arrives stable twice, and the second is skipped. If the same
                // text then arrives unstable, it is forwarded as (false, "1.250"). Note that
                // replace removes every "kg" in the text.
                if (stableValue.get() != m_bStable || !content.equals(weightValue.get())) {
                    //稳定状态和读取到的重量值有变更时才重新赋值
                    stableValue.set(m_bStable);
                    weightValue.set(content);
                    MLog.d(TAG, "stableValue = " + stableValue.get() + " weightValue = " + weightValue.get());
                    if (onWeightInfoListener != null) {
                        onWeightInfoListener.onWeightInfoChanged(stableValue.get(), weightValue.get().replace("kg", ""));//万一有kg字段就去掉kg字段
                    }
                }
            }
        }

        // Progress updates are ignored.
        @Override
        public void onUpdateProcess(int i, int i1) {

        }
    };
    @Override
    public void init() {
        // Makes repeated init calls harmless, so the scaler and listener are bound only once.
        if (null != aclasScaler) {
            return;
        }
        aclasScaler = new AclasScaler(0, App.application, m_listener);
        // Turns off the SDK's bLogFalg flag.
        aclasScaler.bLogFalg = false;
    }

    @Override
    public void openScale() {
        MLog.d(TAG, "openScale 》》》");
        if (aclasScaler == null) {
            MLog.d(TAG, "openScale ::: aclasScaler is null");
            return;
        }
        // Clears the results of any earlier attempt so they can't satisfy this one.
        isConnectSuccess.set(false);
        connectFinished.set(false);
        connectStartTime.set(System.currentTimeMillis());
        String path = SharedCacheUtil.getInstance().getScaleDevicePath();
        Long baudrate = SharedCacheUtil.getInstance().getScaleDeviceBaudrate();
        MLog.d(TAG, "openScale 》》》path = " + path);
        MLog.d(TAG, "openScale 》》》baudrate = " + baudrate);
        // intValue on a null cached baud rate would throw a NullPointerException here.
        aclasScaler.AclasConnect(path, baudrate.intValue(), 0);
        // Polls every 100 ms until 4000 ms have passed since connectStartTime. Example: if onError
        // arrives at 1.5 s, connectFinished is true at 4 s and no timeout error is sent.
        new Thread(() -> {
            MLog.d(TAG, "电子秤连接超时检测线程开始运行 》》》");
            while (System.currentTimeMillis() - connectStartTime.get() < 4000) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isConnectSuccess.get() && !connectFinished.get()) {
                MLog.e(TAG, "电子秤连接超时");
                if (onConnectStatusListener != null) {
                    onConnectStatusListener.onError(0, "电子秤连接失败");
                }
            }
            MLog.d(TAG, "电子秤连接超时检测线程运行结束 》》》");
        }).start();
    }

    @Override
    public void closeScale() {
        MLog.d(TAG, "closeScale 》》》");
        if (aclasScaler == null) {
            MLog.d(TAG, "closeScale ::: aclasScaler is null");
            return;
        }
        // Connection flags change only when the SDK later calls onDisConnected.
        aclasScaler.AclasDisconnect();
    }

    @Override
    public void zero() {
        MLog.d(TAG, "zero 》》》");
        if (aclasScaler == null) {
            MLog.d(TAG, "zero ::: aclasScaler is null");
            return;
        }
        // The zero result is only logged; callers get nothing back.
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
    public void tarePre(String value) {
        MLog.d(TAG, "tarePre 》》》");
        if (aclasScaler == null) {
            MLog.d(TAG, "tarePre ::: aclasScaler is null");
            return;
        }
        // Integer.valueOf throws NumberFormatException for null or non-numeric text, before the
        // SDK is called.
        boolean bFlag = aclasScaler.AclasSetPreTare(Integer.valueOf(value));
        MLog.d(TAG, "预制去皮 ::: bFlag = " + bFlag);
    }

    @Override
    public boolean isConnectSuccess() {
        // Reflects the last status check, so it stays false between openScale and a confirmed
        // connection.
        return isConnectSuccess.get();
    }
}
