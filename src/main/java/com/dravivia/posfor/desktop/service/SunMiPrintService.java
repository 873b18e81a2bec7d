/*
 * Singleton wrapping the Sunmi printerx SDK. init detects the device model and asks the SDK for
 * the default printer asynchronously; when the printer arrives, the customer LCD is initialized
 * and cleared on a D3 Mini. showDigital then writes a value to that LCD, and destroy releases the
 * SDK. Each operation returns quietly on devices outside its model check or before a printer has
 * been delivered, and SDK exceptions are logged instead of thrown.
 */
package com.dravivia.posfor.desktop.service;

import android.content.Context;
import android.util.Log;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.LcdApi;
import com.sunmi.printerx.enums.Command;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.StringUtil;
import com.dravivia.posfor.desktop.utils.SunMiUtil;

import java.util.List;

/**
 * 商米打印机服务
 */
public class SunMiPrintService {

    private static final String TAG = "SunMiPrintService";
    private static volatile SunMiPrintService instance;
    /**
     * Static flags that only init sets; both stay false until then, so any call made before init
     * does nothing.
     */
    private static boolean isSunMi = false;
    private static boolean isSunMiD3Mini = false;
    /**
     * Set inside the SDK callback rather than by init itself, so it may still be null right after
     * init returns.
     */
    private PrinterSdk.Printer sunMiPrinter;

    private SunMiPrintService() {
    }

    public static SunMiPrintService getInstance() {
        if (instance == null) {
            synchronized (SunMiPrintService.class) {
                if (instance == null) {
                    instance = new SunMiPrintService();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        isSunMi = SunMiUtil.isSunMiDevice();
        isSunMiD3Mini = SunMiUtil.isSunMiD3Mini();
        MLog.d(TAG, "init >>> isSunMi = " + isSunMi);
        MLog.d(TAG, "init >>> isSunMiD3Mini = " + isSunMiD3Mini);
        if (!isSunMi) {
            return;
        }
        // 获取默认打印机
        try {
            PrinterSdk.getInstance().getPrinter(context, new PrinterSdk.PrinterListen() {
                @Override
                public void onDefPrinter(PrinterSdk.Printer printer) {
                    MLog.d(TAG, "init >>> onDefPrinter >>>");
                    sunMiPrinter = printer;
                    // initLCD runs inside the callback because the printer is first known at this
                    // point.
                    initLCD();
                }

                @Override
                public void onPrinters(List<PrinterSdk.Printer> list) {
                }
            });
        } catch (SdkException e) {
            MLog.d(TAG, "商米打印SDK#getPrinter#异常 》》》" + Log.getStackTraceString(e));
        }
    }

    public void destroy() {
        if (!isSunMi) {
            return;
        }
        // destroy is skipped when no printer was ever delivered.
        if (sunMiPrinter == null) {
            return;
        }
        try {
            PrinterSdk.getInstance().destroy();
        } catch (Exception e) {
            MLog.d(TAG, "商米打印SDK#destroy#异常 》》》" + Log.getStackTraceString(e));
        }
    }

    public void initLCD() {
        MLog.d(TAG, "init >>> initLCD >>>");
        if (!isSunMiD3Mini) {
            return;
        }
        if (sunMiPrinter == null) {
            return;
        }
        try {
            LcdApi lcdApi = sunMiPrinter.lcdApi();
            // INIT followed by CLEAR leaves the LCD blank until showDigital writes to it.
            lcdApi.config(Command.INIT);
            lcdApi.config(Command.CLEAR);
            MLog.d(TAG, "init >>> initLCD >>> 2");
        } catch (Exception e) {
            MLog.d(TAG, "商米打印SDK#showDigital#异常 》》》" + Log.getStackTraceString(e));
        }
    }

    public void showDigital(String digital) {
        MLog.d(TAG, "showDigital >>> digital = " + digital);
        if (!isSunMiD3Mini) {
            return;
        }
        if (sunMiPrinter == null) {
            return;
        }
        try {
            if (StringUtil.isEmpty(digital)) {
                // An empty or null value is shown as "0.00" instead.
                digital = "0.00";
            }
            sunMiPrinter.lcdApi().showDigital(digital);
        } catch (Exception e) {
            MLog.d(TAG, "商米打印SDK#showDigital#异常 》》》" + Log.getStackTraceString(e));
        }
    }

}
