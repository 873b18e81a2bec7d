/*
 * Stores app settings and device state as separate keys in the default SPUtils store. Each setting
 * has a getter and a setter that must use the same key string. Reads supply a default when the key
 * is absent, and several getters map out-of-range or unrecognised stored values back to a fixed
 * fallback. Enums are stored either by name or as small integer codes, and the activation record
 * is stored as Gson JSON. Getting the singleton for the first time in a process also increments a
 * persisted launch counter, and the first-boot check depends on that counter.
 */
package com.dravivia.posfor.desktop.utils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dravivia.posfor.desktop.domain.enums.ActiveStatus;
import com.dravivia.posfor.desktop.domain.enums.BusinessMode;
import com.dravivia.posfor.desktop.domain.enums.PrinterBrand;
import com.dravivia.posfor.desktop.domain.enums.WeightScaleBrand;
import com.dravivia.posfor.desktop.model.DeviceActiveInfoModel;

public class SharedCacheUtil {

    /**
     * Created lazily by getInstance. Building it has a side effect: it bumps the launch counter.
     */
    private static SharedCacheUtil instance;

    private SharedCacheUtil() {
        // This runs once per process, when the singleton is first built, so each launch adds one
        // to the stored counter that isAppFirstBoot reads.
        runAppStartTimesCounter();
    }

    public static SharedCacheUtil getInstance() {
        if (instance == null) {
            synchronized (SharedCacheUtil.class) {
                // The check is repeated inside the lock so that two threads racing on first access
                // build only one instance and bump the launch counter only once.
                if (instance == null) {
                    instance = new SharedCacheUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 统计App启动次数
     */
    public void runAppStartTimesCounter() {
        // An absent key reads as 0, so a fresh install goes from 0 to 1 on its first launch and
        // from 1 to 2 on its second.
        int appStartTimesCounter = SPUtils.getInstance().getInt("appStartTimesCounter", 0);
        appStartTimesCounter++;
        SPUtils.getInstance().put("appStartTimesCounter", appStartTimesCounter);
    }

    /**
     * 是否是第一次启动App
     */
    public boolean isAppFirstBoot() {
        int appStartTimesCounter = SPUtils.getInstance().getInt("appStartTimesCounter", 0);
        // True only while the counter is exactly 1, which is the first process after install. It
        // relies on getInstance having already run, because the constructor is what increments the
        // counter. Any extra call to runAppStartTimesCounter in that process pushes the counter
        // past 1 and turns this false.
        return appStartTimesCounter == 1;
    }

    /**
     * 是否已经设置营业模式
     */
    public boolean isSetupBusinessMode() {
        // The default is 0 here, unlike getBusinessMode, so an unset key reports false even though
        // getBusinessMode would already answer CASHIER for it.
        int mode = SPUtils.getInstance().getInt("businessMode", 0);
        return mode == 1 || mode == 2;
    }

    /**
     * 获取营业模式
     */
    public BusinessMode getBusinessMode() {
        int mode = SPUtils.getInstance().getInt("businessMode", 1);
        // Only 1 means CASHIER. Every other stored value, for example 2 or a stray 0, is read as
        // LABEL.
        return mode == 1 ? BusinessMode.CASHIER : BusinessMode.LABEL;
    }

    /**
     * 是否是收银模式
     */
    public boolean isBusinessCashierMode() {
        return getBusinessMode() == BusinessMode.CASHIER;
    }

    /**
     * 是否是标签模式
     */
    public boolean isBusinessLabelMode() {
        return getBusinessMode() == BusinessMode.LABEL;
    }

    /**
     * 保存营业模式
     */
    public void saveBusinessMode(BusinessMode businessMode) {
        // CASHIER is stored as 1, and anything else, including null, is stored as 2. These are the
        // two codes isSetupBusinessMode accepts.
        SPUtils.getInstance().put("businessMode", businessMode == BusinessMode.CASHIER ? 1 : 2);
    }

    /**
     * 重量换算单位
     */
    public int getTransformScaleUnit() {
        // A raw unit code stored without a range check. Unset reads as 1.
        return SPUtils.getInstance().getInt("transformScaleUnit", 1);
    }

    public void saveTransformScaleUnit(int transformScaleUnit) {
        SPUtils.getInstance().put("transformScaleUnit", transformScaleUnit);
    }

    /**
     * 按键音效开关状态
     */
    public boolean getKeyTipsSoundSwitchStatus() {
        return SPUtils.getInstance().getBoolean("keyTipsSoundSwitchStatus", false);
    }

    public void saveKeyTipsSoundSwitchStatus(boolean state) {
        SPUtils.getInstance().put("keyTipsSoundSwitchStatus", state);
    }

    /**
     * 打印单位
     */
    public int getPrintUnit() {
        return SPUtils.getInstance().getInt("printUnit", 1);
    }

    public void savePrintUnit(int unit) {
        SPUtils.getInstance().put("printUnit", unit);
    }

    /**
     * 预打包模式
     */
    public boolean getPrePackageModeEnableStatus() {
        // Defaults to true, so pre-package mode stays on until it is explicitly saved as false.
        return SPUtils.getInstance().getBoolean("prePackageModeEnableStatus", true);
    }

    public void savePrePackageModeEnableStatus(boolean state) {
        SPUtils.getInstance().put("prePackageModeEnableStatus", state);
    }

    /**
     * 称上打印标签时 播报品名
     */
    public boolean getPrintTipsSoundWithGoodsName() {
        return SPUtils.getInstance().getBoolean("isPrintTipsSoundWithGoodsName", false);
    }

    public void savePrintTipsSoundWithGoodsName(boolean state) {
        SPUtils.getInstance().put("isPrintTipsSoundWithGoodsName", state);
    }

    /**
     * 称上打印标签时 播报金额
     */
    public boolean getPrintTipsSoundWithTotalPrice() {
        return SPUtils.getInstance().getBoolean("isPrintTipsSoundWithTotalPrice",false);
    }

    public void savePrintTipsSoundWithTotalPrice(boolean state) {
        SPUtils.getInstance().put("isPrintTipsSoundWithTotalPrice", state);
    }

    /**
     * 商品存储金额和重量  小数位数
     */
    public int getDecimalDigits() {
        // Unset reads as 3 decimal places. The setter stores any int without validation.
        return SPUtils.getInstance().getInt("saveDecimalDigits", 3);
    }

    public void saveDecimalDigits(int digits) {
        SPUtils.getInstance().put("saveDecimalDigits", digits);
    }

    /**
     *  小数位数不为0时，尾数的处理方式
     */
    public int getRemainderRetentionMethod() {
        // Unset reads as method code 1. Stored codes are not range-checked.
        return SPUtils.getInstance().getInt("remainderRetentionMethod", 1);
    }

    public void saveRemainderRetentionMethod(int method) {
        SPUtils.getInstance().put("remainderRetentionMethod", method);
    }

    /**
     * App是否上次运行异常崩溃
     */
    public boolean isAppCrash() {
        return SPUtils.getInstance().getBoolean("isAppLastRunningCrash", false);
    }

    /**
     * 保存App上次运行异常崩溃
     */
    public void saveAppCrashStatus(boolean crash) {
        // The third argument makes SPUtils commit synchronously instead of applying in the
        // background, so the flag is written before the call returns. That matters when the
        // process may end right after.
        SPUtils.getInstance().put("isAppLastRunningCrash", crash, true);
    }

    /**
     * App是否上次运行异常崩溃(Native崩溃)
     */
    public boolean isAppNativeCrash() {
        return SPUtils.getInstance().getBoolean("isAppLastRunningNativeCrash", false);
    }

    /**
     * 保存App上次运行异常崩溃(Native崩溃)
     */
    public void saveAppNativeCrashStatus(boolean crash) {
        // Committed synchronously for the same reason as the non-native crash flag.
        SPUtils.getInstance().put("isAppLastRunningNativeCrash", crash, true);
    }

    /**
     * 未激活 缓冲使用 记录最新时间戳
     */
    public void saveBufferStartTimeForNoActive(long startTime) {
        SPUtils.getInstance().put("bufferStartTimeForNoActive", startTime);
    }

    /**
     * 未激活 获取缓存时间戳
     */
    public long getBufferStartTimeForNoActive() {
        // 0 means no buffer start time has been recorded yet.
        return SPUtils.getInstance().getLong("bufferStartTimeForNoActive", 0L);
    }

    /**
     * 保存激活状态
     */
    public void saveActiveStatus(ActiveStatus status) {
        // Stored by enum name, so status must not be null: name() is called on it.
        SPUtils.getInstance().put("activeStatus", status.name());
    }

    /**
     * 获取激活状态
     */
    public ActiveStatus getActiveStatus() {
        String status = SPUtils.getInstance().getString("activeStatus", "");
        if (StringUtil.isEmpty(status)) {
            return ActiveStatus.NOT_ACTIVE;
        } else {
            // Only the exact ACTIVE_SUCCESS name counts. An empty value or any other stored name
            // reads as NOT_ACTIVE.
            if (ActiveStatus.ACTIVE_SUCCESS.name().equals(status)) {
                return ActiveStatus.ACTIVE_SUCCESS;
            } else {
                return ActiveStatus.NOT_ACTIVE;
            }
        }
    }

    /**
     * Returns null when nothing is stored, including after saveUserActiveInfo(null). It also
     * returns null when the JSON fails to parse, in which case the parse error is only printed.
     */
    public DeviceActiveInfoModel getUserActiveInfo() {
        String userJson = SPUtils.getInstance().getString("activeInfo", "");
        if (StringUtil.isEmpty(userJson)) return null;
        try {
            return new Gson().fromJson(userJson, DeviceActiveInfoModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveUserActiveInfo(DeviceActiveInfoModel activeInfoModel) {
        // A null model is saved as an empty string, which getUserActiveInfo reads back as null, so
        // saving null clears the record.
        String activeInfoJson = "";
        if (activeInfoModel != null) {
            activeInfoJson = new Gson().toJson(activeInfoModel);
        }
        SPUtils.getInstance().put("activeInfo", activeInfoJson);
    }

    /**
     * 厨打品牌
     */
    public PrinterBrand getPrinterBrand() {
        // An unset or unrecognised name falls back to NING_ZHI. Only the four names checked below
        // are recognised.
        String printerBrand = SPUtils.getInstance().getString("printerBrand", "");
        if (StringUtil.isEmpty(printerBrand)) {
            return PrinterBrand.NING_ZHI;
        } else {
            if (PrinterBrand.NING_ZHI.name().equals(printerBrand)) {
                return PrinterBrand.NING_ZHI;
            }
            if (PrinterBrand.YAN_KE.name().equals(printerBrand)) {
                return PrinterBrand.YAN_KE;
            }
            if (PrinterBrand.YI_JIA_YI.name().equals(printerBrand)) {
                return PrinterBrand.YI_JIA_YI;
            }

            if (PrinterBrand.RONG_DA.name().equals(printerBrand)) {
                return PrinterBrand.RONG_DA;
            }
            return PrinterBrand.NING_ZHI;
        }
    }

    public void savePrinterBrand(PrinterBrand printerBrand) {
        // Stored by name, so printerBrand must not be null.
        SPUtils.getInstance().put("printerBrand", printerBrand.name());
    }

    /**
     * 获取识别速度模式
     * 有效值为 1、2、3，其他值按 1 处理
     */
    public int getRecSpeedMode() {
        int speedMode = SPUtils.getInstance().getInt("recSpeedMode", 1);
        // Only 1, 2 and 3 pass. For example, a stored 5 or 0 reads as 1, and a stored 2 reads as
        // 2.
        if (speedMode != 1 && speedMode != 2 && speedMode != 3) return 1;
        return speedMode;
    }

    public void saveRecSpeedMode(int mode) {
        SPUtils.getInstance().put("recSpeedMode", mode);
    }

    /**
     * 称用于输出装秤数据的串口路径
     */
    public String getScaleDevicePath() {
        return SPUtils.getInstance().getString("weightScaleAddress");
    }

    public void saveScaleDevicePath(String devicePath) {
        // Shares the weightScaleAddress key with getScaleDevicePath.
        SPUtils.getInstance().put("weightScaleAddress", devicePath);
    }

    /**
     * 称用于输出装秤数据的串口波特率，未设置时为 9600
     */
    public Long getScaleDeviceBaudrate() {
        // -1 marks "not set", so an unset key (or a stored -1) yields 9600. Any other stored
        // value, for example 19200, is widened and returned as 19200L.
        int weightBaud = SPUtils.getInstance().getInt("weightScaleBaudrate", -1);
        return weightBaud == -1 ? 9600L : weightBaud;

    }

    public void saveScaleDeviceBaudrate(Integer baudrate) {
        SPUtils.getInstance().put("weightScaleBaudrate", baudrate);
    }

    /**
     * 保存称品牌
     */
    public void saveScaleBrand(WeightScaleBrand scaleBrand) {
        // A null brand is written as a null string rather than a name. getScaleBrand treats a null
        // and an unknown name alike and returns DING_JIAN.
        SPUtils.getInstance().put("weightScaleBrand", scaleBrand == null ? null : scaleBrand.name());
    }

    /**
     * 称品牌
     */
    public WeightScaleBrand getScaleBrand() {
        // The default is DING_JIAN's name, so an unset key resolves to DING_JIAN through the loop
        // below.
        String scaleBrand = SPUtils.getInstance().getString("weightScaleBrand", WeightScaleBrand.DING_JIAN.name());
        if (scaleBrand != null) {
            // The lookup scans by name, so every enum constant is matched without a branch per
            // brand. A stored name that no constant has falls through to DING_JIAN.
            for (WeightScaleBrand weightScaleBrand : WeightScaleBrand.values()) {
                if (weightScaleBrand.name().equals(scaleBrand)) return weightScaleBrand;
            }
        }
        return WeightScaleBrand.DING_JIAN;
    }

    /**
     * 是否需要按键音效设置
     */
    public void saveButtonClickSoundStatus(boolean value) {
        SPUtils.getInstance().put("buttonClickSoundStatus", value);
    }

    public boolean getButtonClickSoundStatus() {
        // Defaults to true, so click sounds are on until switched off. The same applies to the
        // weight display and scale-error dialog flags below.
        return SPUtils.getInstance().getBoolean("buttonClickSoundStatus", true);
    }

    /**
     * 收银主界面是否展示重量
     */
    public void saveWeightShowStatus(boolean value) {
        SPUtils.getInstance().put("weightShowStatus", value);
    }

    public boolean getWeightShowStatus() {
        return SPUtils.getInstance().getBoolean("weightShowStatus", true);
    }

    /**
     * 显示称异常弹框
     */
    public void saveWeightExceptionStatus(boolean value) {
        SPUtils.getInstance().put("weightExceptionStatus", value);
    }

    public boolean getWeightExceptionStatus() {
        return SPUtils.getInstance().getBoolean("weightExceptionStatus", true);
    }

    /**
     * 存储手动请求权限状态
     */
    public void saveManualRequestPermission(boolean state) {
        SPUtils.getInstance().put("manualRequestPermissionStatus", state);
    }

    /**
     * 获取手动请求权限状态
     */
    public boolean isManualRequestPermission() {
        // Defaults to false until a manual permission request has been recorded.
        return SPUtils.getInstance().getBoolean("manualRequestPermissionStatus", false);
    }

    /**
     * 蓝牙枪：开启蓝牙传输
     */
    public boolean isOpenBluetoothTransfer() {
        return SPUtils.getInstance().getBoolean("bluetoothTransferBarcode", false);
    }

    public void saveBluetoothTransferStatus(boolean state) {
        SPUtils.getInstance().put("bluetoothTransferBarcode", state);
    }

    /**
     * 蓝牙枪：保存HID枪设备的Mac地址
     */
    public void saveBleHidDeviceMacAddress(String macAddress) {
        SPUtils.getInstance().put("bleHidDeviceMacAddress", macAddress);
    }

    /**
     * 蓝牙枪：获取HID枪设备的Mac地址
     */
    public String getBleHidDeviceMacAddress() {
        return SPUtils.getInstance().getString("bleHidDeviceMacAddress");
    }

    /**
     * 串口接收器：开启串口传输
     */
    public boolean isOpenSerialTransfer() {
        return SPUtils.getInstance().getBoolean("serialTransferBarcode", false);
    }

    public void saveSerialTransferStatus(boolean state) {
        SPUtils.getInstance().put("serialTransferBarcode", state);
    }

    /**
     * 串口接收器：选择串口
     */
    public void saveSerialHidTransferPath(String path) {
        SPUtils.getInstance().put("serialHidTransferPath", path);
    }

    /**
     * 串口接收器：获取已选择串口
     */
    public String getSerialHidTransferPath() {
        // Passes an explicit null default, so callers get null when no serial port has been
        // chosen.
        return SPUtils.getInstance().getString("serialHidTransferPath", null);
    }

    /**
     * IP HID传输 开启/添加 状态
     */
    public boolean isOpenIpHidTransfer() {
        return SPUtils.getInstance().getBoolean("isOpenIpHidTransfer", false);
    }

    public void saveIpHidTransferStatus(boolean state) {
        SPUtils.getInstance().put("isOpenIpHidTransfer", state);
    }

    /**
     * IP HID 保存IP连接数据
     */
    public void saveIpHideTransferIpAddress(String ipAddress) {
        SPUtils.getInstance().put("ipHidTransferIpAddress", ipAddress);
    }

    public String getIpHideTransferIpAddress() {
        // Passes an explicit null default, so this returns null until an address is saved.
        return SPUtils.getInstance().getString("ipHidTransferIpAddress", null);
    }

    /**
     * 获取识别结果数量
     */
    public int getRecResOutputNumber() {
        // Unset reads as 5 results.
        return SPUtils.getInstance().getInt("recResOutputNumber", 5);
    }

    public void saveRecResOutputNumber(int value) {
        SPUtils.getInstance().put("recResOutputNumber", value);
    }

    /**
     * 是否与主秤同步
     */
    public void saveSyncMainScale(boolean flag) {
        SPUtils.getInstance().put("isSyncMainScale", flag);
    }

    public boolean isSyncMainScale() {
        return SPUtils.getInstance().getBoolean("isSyncMainScale", false);
    }

    /**
     * 查询商品编辑时的价格模式（1 或 2，其他值按 1 处理）
     */
    public int queryGoodsEditPriceMode() {
        int priceMode = SPUtils.getInstance().getInt("goodsEditPriceMode", 1);
        // Only 1 and 2 are accepted. For example, a stored 3 or 0 is reported as 1.
        return (priceMode == 1 || priceMode == 2) ? priceMode : 1;
    }

    public void saveGoodsEditPriceMode(int priceMode) {
        SPUtils.getInstance().put("goodsEditPriceMode", priceMode);
    }

    /**
     * 称上打印条码 单位是否为kg
     */
    public void savePrintCodeUnitKg(boolean state) {
        SPUtils.getInstance().put("isPrintCodeUnitKg", state);
    }

    public boolean isPrintCodeUnitKg() {
        // Defaults to true, so barcode units count as kg unless this is explicitly saved as false.
        return SPUtils.getInstance().getBoolean("isPrintCodeUnitKg", true);
    }

    /**
     * 上次启动 AI是否加载索引库成功
     */
    public boolean isAiLoadIndexSuccessInLastStartup() {
        // Defaults to true, so a device that has never recorded a load attempt is treated as
        // having loaded successfully last time.
        return SPUtils.getInstance().getBoolean("isAiLoadIndexSuccessStatus", true);
    }

    public void setupAiLoadIndexSuccessStatus(boolean isSuccess) {
        SPUtils.getInstance().put("isAiLoadIndexSuccessStatus", isSuccess);
    }

    /**
     * AI索引库 备份时间
     */
    public void saveAiIndexBackupTime(long timestamp) {
        SPUtils.getInstance().put("aiIndexBackupTime", timestamp);
    }

    public long getAiIndexBackupTime() {
        // 0 means no backup time has been recorded.
        return SPUtils.getInstance().getLong("aiIndexBackupTime", 0);
    }

    /**
     * AI索引库 最新的存储时间
     */
    public void setupAiIndexSaveTime(long timeMillis) {
        SPUtils.getInstance().put("aiIndexSaveTime", timeMillis);
    }

    public long getAiIndexSaveTime() {
        // 0 means no save time has been recorded.
        return SPUtils.getInstance().getLong("aiIndexSaveTime", 0);
    }

}
