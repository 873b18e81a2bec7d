/*
 * Identifies SUNMI hardware by comparing the reported manufacturer and model with exact,
 * case-sensitive strings, logging each value it reads.
 */
package com.dravivia.posfor.desktop.utils;

import com.blankj.utilcode.util.DeviceUtils;

public class SunMiUtil {

    private static final String TAG = "SunMiPrintService";

    /**
     * 是否是SUNMI设备
     */
    public static boolean isSunMiDevice() {
        String manufacturer = DeviceUtils.getManufacturer();
        MLog.d(TAG, "manufacturer = " + manufacturer);
        return "SUNMI".equals(manufacturer);
    }

    /**
     * 是否是SUNMI_D3Mini
     */
    public static boolean isSunMiD3Mini() {
        // The model is checked only after the manufacturer matches.
        if(!isSunMiDevice()) return false;
        String model = DeviceUtils.getModel();
        MLog.d(TAG, "model = " + model);
        return "D3MINI".equals(model);
    }

}
