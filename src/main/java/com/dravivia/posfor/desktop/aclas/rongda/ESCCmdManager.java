/*
 * Builds an ESC printer byte stream through the rt printer library: the constructor starts a
 * command buffer with its header, and each add, open, cut or feed method appends bytes to it,
 * while set methods only change setting objects that later add calls read. Alignment in
 * commonSetting is appended just before a barcode or bitmap, text uses textSetting, and barcodes
 * and QR codes use bcSetting, so a setting must be made before the content it should affect. build
 * returns what was appended since construction or the last resetCommand, which restores the header
 * and default settings.
 */
package com.dravivia.posfor.desktop.aclas.rongda;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.EscFactory;
import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.enumerate.BmpPrintMode;
import com.rt.printerlibrary.enumerate.ESCBarcodeFontTypeEnum;
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum;
import com.rt.printerlibrary.enumerate.SettingEnum;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.UnsupportedEncodingException;

/**
 * ESC指令封装类
 */
public class ESCCmdManager {

    /**
     * Encoding passed to each addText call; the constructor also hands its initial value to the
     * command buffer.
     */
    private String CHARTSET = "GBK";

    /**
     * Single buffer that every add method appends to and build reads.
     */
    private Cmd escCmd;
    private CommonSetting commonSetting;
    private TextSetting textSetting;
    private BitmapSetting bitmapSetting;
    private BarcodeSetting bcSetting;

    public ESCCmdManager() {
        escCmd = new EscFactory().create();
        // The header goes first so the stream begins with it; resetCommand repeats this after
        // clearing.
        escCmd.append(escCmd.getHeaderCmd());
        escCmd.setChartsetName(CHARTSET);
        textSetting = new TextSetting();
        commonSetting = new CommonSetting();
        bitmapSetting = new BitmapSetting();
        bcSetting = new BarcodeSetting();
    }

    /**
     * 打印自检页
     */
    public ESCCmdManager selftestPage() {
        escCmd.append(escCmd.getSelfTestCmd());
        return this;
    }

    /**
     * 重置指令
     */
    public ESCCmdManager resetCommand() {
        // Clearing drops everything appended so far, the header included, so it is appended again;
        // the setting objects are replaced so no earlier style carries over.
        escCmd.clear();
        escCmd.append(escCmd.getHeaderCmd());
        bcSetting = new BarcodeSetting();
        textSetting = new TextSetting();
        commonSetting = new CommonSetting();
        bitmapSetting = new BitmapSetting();
        return this;
    }

    /**
     * 设置打印字符串的编码(默认GBK)
     */
    public ESCCmdManager setTextChartSet(String charsetName) {
        // Affects only addText calls made after this one.
        this.CHARTSET = charsetName;
        return this;
    }

    /**
     * 设置条形码文字样式
     */
    public ESCCmdManager setBcTextPosition(BarcodeStringPosition position) {
        bcSetting.setBarcodeStringPosition(position);
        return this;
    }

    /**
     * 设置条形码大小
     */
    public ESCCmdManager setBcWideAndHeight(int width, int height) {
        // Both values stay in bcSetting and apply to every later barcode until changed or reset.
        bcSetting.setBarcodeWidth(width);
        bcSetting.setHeightInDot(height);
        return this;
    }

    /**
     * 设置条形码字体样式
     */
    public ESCCmdManager setBcFont(ESCBarcodeFontTypeEnum escBarcodeFontTypeEnum) {
        bcSetting.setEscBarcodFont(escBarcodeFontTypeEnum);
        return this;
    }

    /**
     * 添加条形码
     */
    public ESCCmdManager addBarcode(BarcodeType type, String data) {
        // The current commonSetting, e.g. centre alignment, is appended before the barcode so it
        // applies to it.
        escCmd.append(escCmd.getCommonSettingCmd(commonSetting));
        try {
            escCmd.append(escCmd.getBarcodeCmd(type, bcSetting, data));
        } catch (SdkException e) {
            // Data that does not suit the barcode type: the caller learns it, no receipt goes without it.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * 二维码左对齐
     */
    public ESCCmdManager setBcQrCodeAlignLeft() {
        bcSetting.setAlign(0);
        return this;
    }

    /**
     * 二维码居中对齐
     */
    public ESCCmdManager setBcQrCodeAlignCenter() {
        bcSetting.setAlign(1);
        return this;
    }

    /**
     * 二维码右对齐
     */
    public ESCCmdManager setBcQrCodeAlignRight() {
        bcSetting.setAlign(2);
        return this;
    }

    /**
     * 打印二维码
     *
     * @param data    二维码中的数据
     * @param dotSize 点阵大小
     */
    public ESCCmdManager addQrCode(String data, int dotSize) {
        // Unlike addBarcode, no commonSetting is appended; placement comes from bcSetting's own
        // align, set by the setBcQrCodeAlign methods.
        try {
            // The dot size is stored in the shared bcSetting, so it stays set for later QR codes.
            bcSetting.setQrcodeDotSize(dotSize);
            escCmd.append(escCmd.getBarcodeCmd(BarcodeType.QR_CODE, bcSetting, data));
        } catch (SdkException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * 设置对齐方式为左对齐
     */
    public ESCCmdManager setAlignLeft() {
        commonSetting.setAlign(0);
        return this;
    }

    /**
     * 设置对齐方式为居中对齐
     */
    public ESCCmdManager setAlignCenter() {
        commonSetting.setAlign(1);
        return this;
    }

    /**
     * 设置对齐方式为右对齐
     */
    public ESCCmdManager setAlignRight() {
        commonSetting.setAlign(2);
        return this;
    }

    /**
     * 设置文字字库
     */
    public ESCCmdManager setTextFont(ESCFontTypeEnum escFontTypeEnum) {
        textSetting.setEscFontType(escFontTypeEnum);
        return this;
    }

    /**
     * 设置bitmap打印指令打印模式
     */
    public ESCCmdManager setBmpCmdMode(BmpPrintMode printMode) {
        bitmapSetting.setBmpPrintMode(printMode);
        return this;
    }

    /**
     * 设置bitmap打印的宽度宽度(byte为单位)
     */
    public ESCCmdManager setBmpLimitWidth(int limitWidth) {
        // The argument is in bytes and the library takes dots, 8 per byte, e.g. 48 bytes gives 384
        // dots, the same as setBmp58Width.
        bitmapSetting.setBimtapLimitWidth(limitWidth * 8);
        return this;
    }

    /**
     * 设置bitmap打印的宽度宽度(58mm纸的宽度)
     */
    public ESCCmdManager setBmp58Width() {
        bitmapSetting.setBimtapLimitWidth(384);
        return this;
    }

    /**
     * 设置bitmap打印的宽度宽度(80mm纸的宽度)
     */
    public ESCCmdManager setBmp80Width() {
        // 576 dots equals 72 bytes in setBmpLimitWidth terms.
        bitmapSetting.setBimtapLimitWidth(576);
        return this;
    }

    /**
     * 打印图片
     */
    public ESCCmdManager addBmp(Bitmap bitmap) {
        // Alignment is appended first so the image is placed by the current commonSetting; if the
        // library rejects the bitmap, only the alignment bytes are added.
        escCmd.append(escCmd.getCommonSettingCmd(commonSetting));
        try {
            escCmd.append(escCmd.getBitmapCmd(bitmapSetting, bitmap));
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 设置文字对齐方式为左对齐
     */
    public ESCCmdManager setTextAlignLeft() {
        // Text alignment lives in textSetting, apart from commonSetting, and affects only addText.
        textSetting.setAlign(0);
        return this;
    }

    /**
     * 设置文字对齐方式为居中对齐
     */
    public ESCCmdManager setTextAlignCenter() {
        textSetting.setAlign(1);
        return this;
    }

    /**
     * 设置文字对齐方式为右对齐
     */
    public ESCCmdManager setTextalignRight() {
        textSetting.setAlign(2);
        return this;
    }

    /**
     * 设置文字是否加粗
     */
    public ESCCmdManager setTextBold(boolean bold) {
        if (bold) {
            textSetting.setBold(SettingEnum.Enable);
        } else {
            textSetting.setBold(SettingEnum.Disable);
        }
        return this;
    }

    /**
     * 设置文字宽高倍
     */
    public ESCCmdManager setTextFontDoubleWidthHeight(boolean isHeightDouble, boolean isWidthDouble) {
        // Height is the first parameter and width the second; each is enabled or disabled on its
        // own.
        if (isHeightDouble) {
            textSetting.setDoubleHeight(SettingEnum.Enable);
        } else {
            textSetting.setDoubleHeight(SettingEnum.Disable);
        }
        if (isWidthDouble) {
            textSetting.setDoubleWidth(SettingEnum.Enable);
        } else {
            textSetting.setDoubleWidth(SettingEnum.Disable);
        }
        return this;
    }

    /**
     * 设置是否使用小字体
     */
    public ESCCmdManager setTextSmallFont(boolean isSmall) {
        if (isSmall) {
            textSetting.setIsEscSmallCharactor(SettingEnum.Enable);
        }else {
            textSetting.setIsEscSmallCharactor(SettingEnum.Disable);
        }
        return this;
    }

    /**
     * 打开钱箱
     */
    public ESCCmdManager openCashDrawer() {
        escCmd.append(escCmd.getOpenMoneyBoxCmd());
        return this;
    }

    /**
     * 全切纸
     */
    public ESCCmdManager useAllCutter() {
        escCmd.append(escCmd.getAllCutCmd());
        return this;
    }

    /**
     * 半切纸
     */
    public ESCCmdManager useHalfCutter() {
        escCmd.append(escCmd.getHalfCutCmd());
        return this;
    }

    /**
     * 添加换行
     */
    public ESCCmdManager addLineFeed() {
        escCmd.append(escCmd.getLFCRCmd());
        return this;
    }

    /**
     * 添加n个换行
     */
    public ESCCmdManager addMutiLineFeeds(int num) {
        // Zero or a negative count appends nothing.
        for (int i = 0; i < num; i++) {
            escCmd.append(escCmd.getLFCRCmd());
        }
        return this;
    }

    /**
     * 添加文字
     */
    public ESCCmdManager addText(String str) {
        // Null or empty text appends nothing.
        if (TextUtils.isEmpty(str)) {
            return this;
        }
        try {
            // Each call encodes with the current CHARTSET and textSetting as they are now; if the
            // encoding is not supported, the exception is printed and the text is dropped.
            escCmd.append(escCmd.getTextCmd(textSetting, str, CHARTSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return this;
    }

    public byte[] build() {
        return escCmd.getAppendCmds();
    }

}
