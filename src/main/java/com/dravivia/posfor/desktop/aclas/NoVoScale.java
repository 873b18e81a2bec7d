/*
 * Reads weight frames from a serial port, turns them into weight text with a stability flag, and
 * reports connection state. openScale opens or reopens the port and installs a receive callback.
 * That callback parses each frame, keeps the last three weights to judge stability, and notifies
 * the weight listener only when the weight or the stability flag changes. A separate thread
 * reports a timeout if no valid frame has marked the scale connected within three seconds of the
 * latest openScale. zero and tare write fixed command bytes to the same port.
 */
package com.dravivia.posfor.desktop.aclas;

import com.dravivia.posfor.desktop.common.serialport.OnReceiveDataListener;
import com.dravivia.posfor.desktop.common.serialport.SerialPortManager;
import com.dravivia.posfor.desktop.utils.ExceptionUtil;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.StringUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class NoVoScale extends BaseScale {

    private static final String TAG = NoVoScale.class.getSimpleName();
    private SerialPortManager serialPortManager;
    /**
     * Current stability verdict; stays false until three readings have been collected and all
     * three match.
     */
    private AtomicBoolean stable = new AtomicBoolean(false);
    /**
     * Stability value last sent to the weight listener, compared with stable to decide whether to
     * notify again.
     */
    private AtomicBoolean stableCache = new AtomicBoolean(false);
    /**
     * Ring buffer of the three most recent weight strings, written at weightArrayIndex, which
     * wraps 0, 1, 2, 0.
     */
    private String[] weightArray = new String[3];
    private AtomicInteger weightArrayIndex = new AtomicInteger(0);
    public static byte[] CMD_ZERO = {0x3C, 0x5A, 0x4B, 0x00, 0x00, 0x00, 0x3E};
    public static byte[] CMD_TARE = {0x3C, 0x54, 0x4B, 0x00, 0x00, 0x00, 0x3E};

    private AtomicBoolean connectStatus = new AtomicBoolean(false);

    /**
     * Weight text last sent to the weight listener; null until the first notification, so the
     * first valid frame is always reported.
     */
    private AtomicReference<String> weightValueCache = new AtomicReference<>();

    /**
     * Start of the three-second connect window; the timeout thread reads it on every loop.
     */
    private AtomicLong connectStartTime = new AtomicLong();

    @Override
    public void init() {

    }

    @Override
    public void openScale() {

        MLog.e(TAG, "openScale ::: 开启电子秤连接");

        // Stamped before opening, so a timeout thread still running from an earlier openScale also
        // waits for this new window.
        connectStartTime.set(System.currentTimeMillis());

        // An existing manager is closed and reused instead of being replaced.
        if (serialPortManager == null) {
            serialPortManager = new SerialPortManager();
        } else {
            serialPortManager.close();
        }

        // A reopened port must receive a fresh valid frame before it counts as connected again.
        connectStatus.set(false);

        // On failure the method returns early, so no receive listener is set and no timeout thread
        // is started.
        if (serialPortManager.open(devicePath, String.valueOf(baudrate)) == null) {
            MLog.e(TAG, "电子秤连接失败");

            if (onConnectStatusListener != null) {
                onConnectStatusListener.onError(0, "电子秤连接失败");
            }

            return;
        }

        serialPortManager.setOnReceiveDataListener(new OnReceiveDataListener() {
            @Override
            public void onDataReceive(String data) {
                if (StringUtil.isEmpty(data)) {
                    return;
                }

                // Only 32-character frames are parsed; any other length is dropped silently.
                if (data.length() == 32) {
                    String signCode = data.substring(6, 8);
                    String weightInfo = data.substring(8, 20);
                    // A frame counts as a weight reading only when characters 4–5 of weightInfo
                    // are "2E"; other frames neither connect nor report a weight.
                    String type = weightInfo.substring(4, 6);
                    if (type.equals("2E")) {
                        // Only the first valid frame after open fires onConnected, because
                        // connectStatus stays true until the next open or close.
                        if (!connectStatus.get()) {
                            connectStatus.set(true);
                            if (onConnectStatusListener != null) {
                                onConnectStatusListener.onConnected();
                            }
                        }

                        //20 代表+   ---  代表-
                        String polarity = "20".equals(signCode) ? "" : "-";
                        // Only the second character of each two-character pair is used, and pair 2
                        // is skipped. For example, weightInfo "30322E313235" with signCode "20"
                        // gives integer1 "" (a leading "0" is dropped), integer2 "2" and decimals
                        // "1","2","5", so the weight is "2.125".
                        String integer1 = weightInfo.substring(1, 2);
                        if ("0".equals(integer1)) {
                            integer1 = "";
                        }
                        String integer2 = weightInfo.substring(3, 4);
                        String decimal1 = weightInfo.substring(7, 8);
                        String decimal2 = weightInfo.substring(9, 10);
                        String decimal3 = weightInfo.substring(11, 12);
                        String weight = polarity + integer1 + integer2 + "." + decimal1 + decimal2 + decimal3;

                        // Overwrites the oldest of the three slots, so after three frames the
                        // array holds the latest three readings.
                        int index = weightArrayIndex.get();
                        weightArray[index] = weight;
                        index++;
                        if (index >= 3) {
                            index = 0;
                        }
                        weightArrayIndex.set(index);

                        // While any slot is still empty, the previous stable value is kept;
                        // otherwise the reading is stable only when all three strings are equal.
                        if (StringUtil.isNotEmpty(weightArray[0])
                                && StringUtil.isNotEmpty(weightArray[1])
                                && StringUtil.isNotEmpty(weightArray[2])) {
                            if (weightArray[0].equals(weightArray[1])
                                    && weightArray[1].equals(weightArray[2])) {
                                stable.set(true);
                            } else {
                                stable.set(false);
                            }
                        }

                        if (onWeightInfoListener != null) {
                            // Repeated identical frames are suppressed; a change in weight or a
                            // flip in stability triggers one notification.
                            if (stable.get() != stableCache.get()
                                    || !weight.equals(weightValueCache.get())) {
                                MLog.d(TAG, "data ::: " + data);
                                MLog.d(TAG, "weightInfo ::: " + weightInfo);
                                MLog.d(TAG, "weight ::: " + weight + " stable ::: " + stable.get());

                                stableCache.set(stable.get());
                                weightValueCache.set(weight);
                                onWeightInfoListener.onWeightInfoChanged(stable.get(), weight);
                            }
                        }
                    }
                }
            }
        });

        // 如果在一段时间内，电子秤设备未形成连接则报连接超时错误
        Thread timeOutTestThread = new Thread(() -> {
            MLog.d(TAG, "电子秤连接超时检测线程开始运行 》》》");
            // Polls every 100 ms until three seconds have passed since connectStartTime, whichever
            // openScale set it last.
            while (System.currentTimeMillis() - connectStartTime.get() < 1000 * 3) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Fires onError at most once per thread, and not for a scale closed by then. A valid
            // frame arriving after this still triggers onConnected.
            if (!connectStatus.get() && serialPortManager != null) {
                MLog.e(TAG, "电子秤连接超时");
                if (onConnectStatusListener != null) {
                    onConnectStatusListener.onError(0, "电子秤连接失败");
                }
            }
            MLog.d(TAG, "电子秤连接超时检测线程运行结束 》》》");
        });
        timeOutTestThread.start();
    }

    @Override
    public void closeScale() {
        MLog.e(TAG, "关闭电子秤连接");
        // Closing without an open manager fires no onDisConnected; the null assignment below also
        // stops the timeout thread from reporting an error.
        if (serialPortManager != null) {
            serialPortManager.close();
            connectStatus.set(false);
            if (onConnectStatusListener != null) {
                onConnectStatusListener.onDisConnected();
            }
        }
        serialPortManager = null;
    }

    @Override
    public void zero() {
        // Errors from sending, including the case where closeScale has already cleared the
        // manager, are logged and not rethrown.
        try {
            serialPortManager.sendData(CMD_ZERO);
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("电子秤发送归零指令发生异常", e);
        }
    }

    @Override
    public void tarePre(String preTare) {
    }

    @Override
    public void tare() {
        // Sends the fixed tare command the same way zero sends its command; any exception is
        // logged and swallowed.
        try {
            serialPortManager.sendData(CMD_TARE);
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("电子秤发送去皮指令发生异常", e);
        }
    }

    @Override
    public boolean isConnectSuccess() {
        return connectStatus.get();
    }
}
