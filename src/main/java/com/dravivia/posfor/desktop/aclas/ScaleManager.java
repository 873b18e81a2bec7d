/*
 * Keeps one process-wide scale front that builds a brand-specific BaseScale from cached settings,
 * forwards control calls to it, and relays its events to registered listeners. switchScale reads
 * brand, device path and baud rate from SharedCacheUtil, closes any previous delegate, then
 * builds, wires, initialises and opens the new one. For some brands, weight readings go through a
 * repeat filter. All readings are then normalised to three decimals and handed to
 * MainHandler.runOnUiThread for delivery. Control calls do nothing while no delegate exists, and
 * findDeviceList offers candidate port names for each brand.
 */
package com.dravivia.posfor.desktop.aclas;

import android.serialport.SerialPortFinder;

import com.blankj.utilcode.util.CollectionUtils;
import com.example.io.SerialPort;
import com.example.io.USBPort;
import com.example.io.UsbDeviceInfo;
import com.dravivia.posfor.desktop.App;
import com.dravivia.posfor.desktop.aclas.rongda.RdConstant;
import com.dravivia.posfor.desktop.common.thread.MainHandler;
import com.dravivia.posfor.desktop.domain.enums.WeightScaleBrand;
import com.dravivia.posfor.desktop.utils.ExceptionUtil;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SafeUtil;
import com.dravivia.posfor.desktop.utils.SharedCacheUtil;
import com.dravivia.posfor.desktop.utils.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScaleManager extends BaseScale {

    private static final String TAG = "ScaleManager";

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ScaleManager instance;

    /**
     * The current brand-specific delegate. It is null before a successful switchScale and after
     * closeScale, and then each forwarding method silently does nothing.
     */
    private BaseScale baseScale;

    /**
     * Copy-on-write lists let the dispatch loops iterate a snapshot while listeners are added or
     * removed, without ConcurrentModificationException.
     */
    private List<IWeightInfoListener> weightInfoListeners = new CopyOnWriteArrayList<>();
    private List<OnConnectStatusListener> connectStatusListeners = new CopyOnWriteArrayList<>();

    /**
     * The last weight seen by the repeat filter and how many consecutive times it repeated. Both
     * start at 0 and are kept across switchScale calls.
     */
    private double lastValue;
    private int count = 0;

    private ScaleManager() {
    }

    /**
     * The unsynchronised first check avoids locking once the instance exists. The second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static ScaleManager getInstance() {
        if (instance == null) {
            synchronized (ScaleManager.class) {
                if (instance == null) {
                    instance = new ScaleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starting the manager is the same as switching: the delegate is rebuilt from the cached
     * settings.
     */
    @Override
    public void init() {
        MLog.d(TAG, "openScale 》》》");
        switchScale();
    }

    @Override
    public void openScale() {
        MLog.d(TAG, "openScale 》》》");
        if (baseScale != null) {
            baseScale.openScale();
        }
    }

    /**
     * The delegate is dropped after closing, so until switchScale or init runs again every control
     * call is ignored and isConnectSuccess returns false.
     */
    @Override
    public void closeScale() {
        MLog.d(TAG, "closeScale 》》》");
        if (baseScale != null) {
            baseScale.closeScale();
            baseScale = null;
        }
    }

    @Override
    public void tare() {
        MLog.d(TAG, "tare 》》》");
        if (baseScale != null) {
            baseScale.tare();
        }
    }

    @Override
    public void zero() {
        MLog.d(TAG, "zero 》》》");
        if (baseScale != null) {
            baseScale.zero();
        }
    }

    @Override
    public void tarePre(String weight) {
        MLog.d(TAG, "tarePre 》》》");
        if (baseScale != null) {
            baseScale.tarePre(weight);
        }
    }

    /**
     * The returned list is always a new, non-null list that may be empty. How entries are found
     * depends on the brand, and unknown brands use SerialPort.getDevList.
     */
    public List<String> findDeviceList(WeightScaleBrand brand) {
        MLog.e(TAG, "findDeviceList 》》》brand ::: " + brand.description);
        List<String> devList = new ArrayList<>();
        if (brand == WeightScaleBrand.NUO_WEI_TE) {
            SerialPortFinder serialPortFinder = new SerialPortFinder();

            String[] devicePaths = serialPortFinder.getAllDevicesPath();
            // When the system finder reports nothing, SerialPort.getDevList fills the same list
            // instead.
            if (devicePaths != null && devicePaths.length != 0) {
                for (String path : devicePaths) {
                    devList.add(path);
                }
            } else {
                MLog.e(TAG, "findDeviceList 》》》获取设备列表为空，使用顶尖方案获取设备列表");
                // 使用顶尖的获取串口地址方式
                SerialPort.getDevList(devList);
            }
        } else if (brand == WeightScaleBrand.DING_JIAN) {
            // 使用顶尖的获取串口地址方式
            SerialPort.getDevList(devList);
            // This path is appended after whatever SerialPort.getDevList found, even if it is
            // already listed.
            devList.add("/dev/ttyHS1");
        } else if (brand == WeightScaleBrand.DING_JIAN_USB) {
            // If USB listing throws, the exception is logged and whatever entries were collected
            // before the failure are returned.
            try {
                List<UsbDeviceInfo> usbDeviceInfoList = new ArrayList<>();
                USBPort.getDevList(USBPort.getUsbManager(App.application), usbDeviceInfoList, false);

                if (CollectionUtils.isNotEmpty(usbDeviceInfoList)) {
                    for (UsbDeviceInfo deviceInfo : usbDeviceInfoList) {
                        // USB devices are represented by their toString text rather than by a
                        // filesystem path.
                        devList.add(deviceInfo.toString());
                    }
                }
            } catch (Exception e) {
                ExceptionUtil.printExceptionMessage("获取usb电子秤设备列表异常", e);
            }
        } else if (brand == WeightScaleBrand.RONG_DA) {
            SerialPortFinder serialPortFinder = new SerialPortFinder();

            String[] devicePaths = serialPortFinder.getAllDevicesPath();
            if (devicePaths != null) {
                devList.addAll(Arrays.asList(devicePaths));
            }
            
            // Each of the three fixed ports is added only if the finder has not already reported
            // it. They are still offered when the finder returns null.
            if (!devList.contains(RdConstant.SCALE_COM_PATH)) {
                devList.add(RdConstant.SCALE_COM_PATH);
            }

            if (!devList.contains("/dev/ttyS4")) {
                devList.add("/dev/ttyS4");
            }

            if (!devList.contains("/dev/ttyS3")) {
                devList.add("/dev/ttyS3");
            }
        } else {
            // 使用顶尖的获取串口地址方式
            SerialPort.getDevList(devList);
        }
        return devList;
    }

    @Override
    public boolean isConnectSuccess() {
        if (baseScale != null) {
            return baseScale.isConnectSuccess();
        }
        return false;
    }

    /**
     * The old delegate is closed and dropped before the settings are read, so an early return
     * below leaves no delegate at all.
     */
    public void switchScale() {
        MLog.d(TAG, "switchScale ::: 切换电子秤连接");
        if (baseScale != null) {
            baseScale.closeScale();
            baseScale = null;
        }

        WeightScaleBrand scaleBrand = SharedCacheUtil.getInstance().getScaleBrand();

        MLog.d(TAG, "通讯秤品牌 ::: " + scaleBrand);

        String scaleDevicePath = SharedCacheUtil.getInstance().getScaleDevicePath();
        Long scaleDeviceBaudrate = SharedCacheUtil.getInstance().getScaleDeviceBaudrate();

        // A missing path aborts the switch for every brand except SUN_MI, which proceeds with the
        // empty path. For example, DING_JIAN with no cached path leaves baseScale null.
        if (StringUtil.isEmpty(scaleDevicePath) && scaleBrand != WeightScaleBrand.SUN_MI) {
            MLog.d(TAG, "切换电子秤 ::: 电子秤串口地址为空");
            return;
        }

        // An unset baud rate defaults to 9600.
        if (scaleDeviceBaudrate == null) {
            scaleDeviceBaudrate = 9600L;
        }

        MLog.d(TAG, "通讯秤串口地址 ::: " + scaleDevicePath);
        MLog.d(TAG, "通讯秤串口波特率 ::: " + scaleDeviceBaudrate);

        // SUN_MI reuses its shared instance, while each other listed brand gets a fresh object on
        // every switch.
        if (scaleBrand == WeightScaleBrand.DING_JIAN) {
            baseScale = new AclasScale();
        } else if (scaleBrand == WeightScaleBrand.NUO_WEI_TE) {
            baseScale = new NoVoScale();
        } else if (scaleBrand == WeightScaleBrand.SUN_MI) {
            baseScale = SunMiScale.getInstance();
        } else if (scaleBrand == WeightScaleBrand.MEI_TUAN) {
            baseScale = new MeiTuanScale();
        } else if (scaleBrand == WeightScaleBrand.DING_JIAN_USB) {
            baseScale = new AclasUsbScale();
        } else if (scaleBrand == WeightScaleBrand.QI_HUA) {
            baseScale = new QiHuaScale();
        } else if (scaleBrand == WeightScaleBrand.YI_JIA_YI) {
            baseScale = new YiJiaYiScale();
        } else if (scaleBrand == WeightScaleBrand.ZHONG_QI) {
            baseScale = new ZhongQiScale();
        } else if (scaleBrand == WeightScaleBrand.RONG_DA) {
            baseScale = new RongDaScale();
        }

        baseScale.setDevicePath(scaleDevicePath);
        baseScale.setBaudrate(scaleDeviceBaudrate.intValue());

        // Listeners are attached before init and openScale, so events raised while opening already
        // reach the registered listeners. Status events are relayed on whatever thread the
        // delegate calls from.
        baseScale.setOnConnectStatusListener(new OnConnectStatusListener() {
            @Override
            public void onConnected() {
                MLog.e(TAG, "电子秤连接成功");
                if (CollectionUtils.isNotEmpty(connectStatusListeners)) {
                    for (OnConnectStatusListener listener : connectStatusListeners) {
                        listener.onConnected();
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                MLog.e(TAG, "电子秤连接失败");
                if (CollectionUtils.isNotEmpty(connectStatusListeners)) {
                    for (OnConnectStatusListener listener : connectStatusListeners) {
                        listener.onError(code, error);
                    }
                }
            }

            @Override
            public void onDisConnected() {
                MLog.e(TAG, "电子秤断开连接");
                if (CollectionUtils.isNotEmpty(connectStatusListeners)) {
                    for (OnConnectStatusListener listener : connectStatusListeners) {
                        listener.onDisConnected();
                    }
                }
            }
        });
        baseScale.setOnWeightInfoListener(new IWeightInfoListener() {
            @Override
            public void onWeightInfoChanged(boolean stable, String weightValue) {
                boolean formatWeightValue = false;

                // 相同重量连续回调多次后不再通知
                switch (scaleBrand) {
                    case RONG_DA:
                    case DING_JIAN_USB:
                    case DING_JIAN:
                        double value = SafeUtil.toDouble(weightValue);
                        if (value == lastValue && count > 4) {
                            return;
                        }

                        if (value == lastValue) {
                            count++;
                        } else {
                            lastValue = value;
                            count = 0;
                        }
                        break;
                }

                MLog.e(TAG, "stable ::: " + stable + " weight ::: " + weightValue);

                // A value is reformatted unless it has exactly three digits after its point. With
                // "1.5", the length 3 minus 1 minus position 1 gives 1, so it is reformatted. An
                // empty value is left as it is.
                if (StringUtil.isNotEmpty(weightValue)) {
                    if (weightValue.contains(".")) {
                        int position = weightValue.indexOf(".");
                        if (weightValue.length() - 1 - position != 3) {
                            formatWeightValue = true;
                        }
                    } else {
                        formatWeightValue = true;
                    }
                }

                if (formatWeightValue) {
                    // setScale with HALF_UP pads or rounds to exactly three decimals: "2" becomes
                    // "2.000", "1.5" becomes "1.500", and "1.2345" becomes "1.235".
                    BigDecimal decimalWeight = new BigDecimal(weightValue);
                    weightValue = decimalWeight.setScale(3, RoundingMode.HALF_UP).toString();
                }

                if (formatWeightValue) {
                    MLog.e(TAG, "formatWeightValue ::: " + weightValue);
                }

                // The lambda needs an effectively final copy, because weightValue was reassigned
                // above.
                String formattedWeight = weightValue;
                // Delivery goes through MainHandler.runOnUiThread. Each weight listener receives
                // the stable flag unchanged, along with the normalised text.
                MainHandler.runOnUiThread(() -> {
                    if (CollectionUtils.isNotEmpty(weightInfoListeners)) {
                        for (IWeightInfoListener listener : weightInfoListeners) {
                            listener.onWeightInfoChanged(stable, formattedWeight);
                        }
                    }
                });
            }
        });
        baseScale.init();
        baseScale.openScale();
    }

    /**
     * 添加重量信息监听
     */
    public void addWeightInfoListener(IWeightInfoListener listener) {
        // Duplicate registrations are ignored, so a listener is called once per event and a single
        // remove call detaches it.
        if (!weightInfoListeners.contains(listener)) {
            weightInfoListeners.add(listener);
        }
    }

    /**
     * 移除重量信息监听
     */
    public void removeWeightInfoListener(IWeightInfoListener listener) {
        // Removing a listener that was never added has no effect.
        weightInfoListeners.remove(listener);
    }

    /**
     * 添加连接状态监听
     */
    public void addConnectStatusListener(OnConnectStatusListener listener) {
        // Uses the same duplicate check as weight listeners, so each status listener is notified
        // once per event.
        if (!connectStatusListeners.contains(listener)) {
            connectStatusListeners.add(listener);
        }
    }

    /**
     * 移除连接状态监听
     */
    public void removeConnectStatusListener(OnConnectStatusListener listener) {
        connectStatusListeners.remove(listener);
    }
}
