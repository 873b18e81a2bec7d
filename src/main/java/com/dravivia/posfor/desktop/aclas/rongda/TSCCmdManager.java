/*
 * Builds one byte buffer of TSC label commands through chained calls. Setter methods only change
 * the text, common, bitmap or barcode settings objects. Nothing is written until an add method
 * appends a command that uses the current settings, so each setter must come before the content it
 * should affect. A job starts with the header appended by the constructor or by resetCommand and
 * ends with setLablePrintCopies; build then returns the bytes for the caller to send. The static
 * density and PrintStudy helpers return separate byte arrays and never touch the buffer.
 */
package com.dravivia.posfor.desktop.aclas.rongda;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.rt.printerlibrary.bean.LableSizeBean;
import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.TscFactory;
import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.enumerate.BmpPrintMode;
import com.rt.printerlibrary.enumerate.PrintDirection;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.QrcodeEccLevel;
import com.rt.printerlibrary.enumerate.SpeedEnum;
import com.rt.printerlibrary.enumerate.TscFontTypeEnum;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.UnsupportedEncodingException;

public class TSCCmdManager {
    /**
     * One buffer holds the whole job; every append adds to its end, and only resetCommand empties
     * it.
     */
    private Cmd cmd;

    private BarcodeSetting bcSetting;
    private BitmapSetting bitmapSetting;
    private CommonSetting commonSetting;
    private TextSetting textSetting;

    /**
     * Used both as the buffer's charset and for encoding text in addText, which keeps the two in
     * step.
     */
    private String CHARTSET = "GBK";

    public TSCCmdManager() {
        cmd = new TscFactory().create();
        // resetCommand() appends the header again after clearing the buffer.
        cmd.append(cmd.getHeaderCmd());
        cmd.setChartsetName(CHARTSET);
        textSetting = new TextSetting();
        commonSetting = new CommonSetting();
        bitmapSetting = new BitmapSetting();
        bcSetting = new BarcodeSetting();
    }

    /**
     * Starts a new job as the constructor does: the header, and fresh settings, barcode and QR ones too.
     */
    public TSCCmdManager resetCommand() {
        cmd.clear();
        cmd.append(cmd.getHeaderCmd());
        bcSetting = new BarcodeSetting();
        textSetting = new TextSetting();
        commonSetting = new CommonSetting();
        bitmapSetting = new BitmapSetting();
        return this;
    }

    public TSCCmdManager selftestPage() {
        cmd.append(cmd.getSelfTestCmd());
        return this;
    }

    public TSCCmdManager openCashBox() {
        cmd.append(cmd.getOpenMoneyBoxCmd());
        return this;
    }

    public TSCCmdManager useCutter() {
        cmd.append(cmd.getAllCutCmd());
        return this;
    }

    /**
     * Only stored here; it takes effect with the next addText or addBmp, since those append the
     * common settings.
     */
    public TSCCmdManager setLableSize(int labelWidth, int labelHeight) {
        commonSetting.setLableSizeBean(new LableSizeBean(labelWidth, labelHeight));
        return this;
    }

    public TSCCmdManager setLableGap(int gapInMM) {
        commonSetting.setLabelGap(gapInMM);
        return this;
    }

    public TSCCmdManager setLableDirection(PrintDirection printDirection) {
        commonSetting.setPrintDirection(printDirection);
        return this;
    }

    public TSCCmdManager setLablePrintSpeed(SpeedEnum speedEnum) {
        commonSetting.setSpeedEnum(speedEnum);
        return this;
    }

    public TSCCmdManager setLableBlackMarkSwitch(int offsetInMM) {
        commonSetting.setBlackMarkSwitch(offsetInMM);
        return this;
    }

    /**
     * The position stays in textSetting, so later addText calls reuse it until it is changed or
     * reset.
     */
    public TSCCmdManager setTextPosition(int x, int y) {
        textSetting.setTxtPrintPosition(new Position(x, y));
        return this;
    }

    public TSCCmdManager setTextRotation(PrintRotation rotation) {
        textSetting.setPrintRotation(rotation);
        return this;
    }

    public TSCCmdManager setTextFontMultiplication(int xMul, int yMul) {
        textSetting.setxMultiplication(xMul);
        textSetting.setyMultiplication(yMul);
        return this;
    }

    public TSCCmdManager setTextFontType(TscFontTypeEnum fontType) {
        textSetting.setTscFontTypeEnum(fontType);
        return this;
    }

    /**
     * This appends the copy count and then the end command, so call it after all of a label's
     * content has been added. A copy count that the library rejects throws
     * IllegalArgumentException, so no job that never prints is built.
     */
    public TSCCmdManager setLablePrintCopies(int copiesCount) {
        try {
            cmd.append(cmd.getPrintCopies(copiesCount));
            cmd.append(cmd.getEndCmd());
        } catch (SdkException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public TSCCmdManager addText(String text) {
        // The common settings are appended again before every text item, so a label with three
        // texts carries them three times. This happens even if encoding the text then fails.
        cmd.append(cmd.getCommonSettingCmd(commonSetting));
        // Null or empty text still produces a text command, carrying an empty string.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        try {
            cmd.append(cmd.getTextCmd(textSetting, text, CHARTSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * Unlike addText and addBmp, lines and boxes do not append the common settings first.
     */
    public TSCCmdManager addLine(int x, int y, int width, int height, int pixWidth) {
        cmd.append(cmd.getDrawLine(x, y, width, height, pixWidth));
        return this;
    }

    public TSCCmdManager addBox(int x, int y, int width, int height, int pixWidth) {
        cmd.append(cmd.getDrawBox(x, y, width, height, pixWidth));
        return this;
    }

    public TSCCmdManager setBmpPosition(int x, int y) {
        Position position = new Position(x, y);
        bitmapSetting.setPrintPostion(position);
        return this;
    }

    public TSCCmdManager setBmpLimitWidth(int widthInByte) {
        // Converts bytes to dots at 8 per byte, so 48 bytes gives a limit of 384 dots.
        bitmapSetting.setBimtapLimitWidth(widthInByte * 8);
        return this;
    }

    public TSCCmdManager setBmpCmdMode(BmpPrintMode mode) {
        bitmapSetting.setBmpPrintMode(mode);
        return this;
    }

    public TSCCmdManager addBmp(Bitmap bmp) {
        cmd.append(cmd.getCommonSettingCmd(commonSetting));
        try {
            cmd.append(cmd.getBitmapCmd(bitmapSetting, bmp));
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return this;
    }

    public TSCCmdManager setBcNarrow(int widthInDot) {
        bcSetting.setNarrowInDot(widthInDot);
        return this;
    }

    public TSCCmdManager setBcWideAndHeight(int wideInDot, int heightInDot) {
        bcSetting.setWideInDot(wideInDot);
        bcSetting.setHeightInDot(heightInDot);
        return this;
    }

    public TSCCmdManager setBcTextPosition(BarcodeStringPosition position) {
        bcSetting.setBarcodeStringPosition(position);
        return this;
    }

    public TSCCmdManager setBcPrintRotation(PrintRotation rotation) {
        bcSetting.setPrintRotation(rotation);
        return this;
    }

    public TSCCmdManager setBcPosition(int x, int y) {
        bcSetting.setPosition(new Position(x, y));
        return this;
    }

    public TSCCmdManager addBarcode(BarcodeType type, String content) {

        try {
            // No common settings are appended before a barcode.
            cmd.append(cmd.getBarcodeCmd(type, bcSetting, content));
        } catch (SdkException e) {
            // Content that does not suit the barcode type: the caller learns it, no label goes without it.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public TSCCmdManager setQrPosition(int x, int y) {
        // QR codes and barcodes share bcSetting, so this also moves the next barcode, and
        // setBcPosition moves the next QR code.
        return setBcPosition(x, y);
    }

    public TSCCmdManager addQrCode(String content, int dotSize) {
        try {
            // The dot size stays in bcSetting for later QR codes until resetCommand replaces it.
            bcSetting.setQrcodeDotSize(dotSize);
            cmd.append(cmd.getBarcodeCmd(BarcodeType.QR_CODE, bcSetting, content));
        } catch (SdkException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public TSCCmdManager setQrcodeEccLevel(QrcodeEccLevel qrcodeEccLevel) {
        bcSetting.setQrcodeEccLevel(qrcodeEccLevel);
        return this;
    }

    public static byte[] setTscD2Density(int density) {
        // Clamps to 0..15: -3 gives "DENSITY 0", 20 gives "DENSITY 15" and 8 gives "DENSITY 8",
        // each followed by CR LF.
        if (density < 0) {
            density = 0;
        }
        return ("DENSITY " + (density > 15 ? 15 : density) + "\r\n").getBytes();
    }

    public static byte[] PrintStudy() {
        // A new fixed array on each call; nothing is appended to the buffer.
        return new byte[]{
                0x1F, 0x1B, 0x1A, 0x03, 0x01, 0x00};
    }

    public byte[] build() {
        // Returns what has been appended so far without clearing it, so a second call returns the
        // same job plus anything added since; call resetCommand before building another job.
        return cmd.getAppendCmds();
    }

    public static byte[] setTscD1Density(int density) {
        if (density < 0) {
            density = 0;
        }
        // The density is clamped to 0..15 the same way and placed as the fifteenth of twenty
        // bytes; every other byte is fixed.
        return new byte[]{0x1F, 0x1B, 0x1A, 0x00, 0x0F, 0x00, 0x00, (byte) 0xFA, 0x00, 0x01, 0x01, 0x00, 0x00, 0x03, (byte) (density > 15 ? 15 : density), 0x00, 0x00, 0x00, 0x00, 0x00};
    }
}
