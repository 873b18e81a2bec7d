// Stand-in for the RT printer/scale SDK (not served by any registry): a printer command buffer; EscFactory and TscFactory
// make the ESC/POS and TSC builders behind it.
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Collects appended command bytes in one buffer and declares the per-format builders; the
 * ESC/POS-only and TSC-only methods here throw unless a subclass overrides them, and the shared
 * helpers check barcode text, encode text in chartsetName (falling back to UTF-8), shrink a bitmap
 * to a width limit and pack its pixels into 1-bit rows.
 */
public abstract class Cmd {

    private final ByteArrayOutputStream appended = new ByteArrayOutputStream();
    /**
     * Encodes QR contents and is the text charset when a call names none.
     */
    protected String chartsetName = "GBK";

    public void append(byte[] cmd) {
        if (cmd != null) {
            appended.write(cmd, 0, cmd.length);
        }
    }

    public void clear() {
        appended.reset();
    }

    public byte[] getAppendCmds() {
        return appended.toByteArray();
    }

    public void setChartsetName(String chartsetName) {
        this.chartsetName = chartsetName;
    }

    public abstract byte[] getHeaderCmd();

    public abstract byte[] getSelfTestCmd();

    public abstract byte[] getCommonSettingCmd(CommonSetting setting);

    public abstract byte[] getTextCmd(TextSetting setting, String text, String charsetName)
            throws UnsupportedEncodingException;

    public abstract byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content)
            throws SdkException;

    public abstract byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException;

    public abstract byte[] getOpenMoneyBoxCmd();

    public abstract byte[] getAllCutCmd();

    // ESC/POS only.

    public byte[] getHalfCutCmd() {
        throw new UnsupportedOperationException("not a " + getClass().getSimpleName() + " command");
    }

    public byte[] getLFCRCmd() {
        throw new UnsupportedOperationException("not a " + getClass().getSimpleName() + " command");
    }

    // TSC only.

    public byte[] getPrintCopies(int copies) throws SdkException {
        throw new SdkException("not a " + getClass().getSimpleName() + " command");
    }

    public byte[] getEndCmd() {
        throw new UnsupportedOperationException("not a " + getClass().getSimpleName() + " command");
    }

    public byte[] getDrawLine(int x, int y, int width, int height, int lineWidth) {
        throw new UnsupportedOperationException("not a " + getClass().getSimpleName() + " command");
    }

    public byte[] getDrawBox(int x, int y, int width, int height, int lineWidth) {
        throw new UnsupportedOperationException("not a " + getClass().getSimpleName() + " command");
    }

    // Shared by the builders.

    static String checkBarcode(BarcodeType type, String content) throws SdkException {
        if (type == null || content == null || content.isEmpty()) {
            throw new SdkException("barcode type and content are required");
        }
        boolean ok;
        switch (type) {
            case EAN13:
                ok = content.matches("\\d{12,13}");
                break;
            case EAN8:
                ok = content.matches("\\d{7,8}");
                break;
            case CODE39:
                ok = content.matches("[0-9A-Z \\-.$/+%]+");
                break;
            case CODE128:
                ok = content.matches("[\\x20-\\x7e]{1,253}");
                break;
            default:
                ok = true;
        }
        if (!ok) {
            throw new SdkException("content not encodable as " + type + ": " + content);
        }
        return content;
    }

    byte[] qrBytes(String content) throws SdkException {
        if (content == null || content.isEmpty()) {
            throw new SdkException("QR code content is empty");
        }
        return encode(content);
    }

    /**
     * In the charset set on this buffer, or UTF-8 when that one is unknown.
     */
    byte[] encode(String text) {
        try {
            return text.getBytes(chartsetName);
        } catch (UnsupportedEncodingException e) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
    }

    String charset(String charsetName) {
        return charsetName == null || charsetName.isEmpty() ? chartsetName : charsetName;
    }

    /**
     * Scales the bitmap down to limitWidth dots (keeping its aspect) when it is wider.
     */
    static Bitmap fitWidth(Bitmap bitmap, int limitWidth) throws SdkException {
        if (bitmap == null) {
            throw new SdkException("bitmap is null");
        }
        if (limitWidth <= 0 || bitmap.getWidth() <= limitWidth) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) limitWidth / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, limitWidth, height, true);
    }

    /**
     * A dot prints when the pixel is mostly opaque and darker than mid grey.
     */
    static boolean isBlack(int color) {
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return Color.alpha(color) >= 128 && luminance < 128;
    }

    /**
     * Rows of (width + 7) / 8 bytes, leftmost dot in the high bit; printed dots are 1 when
     * blackIsOne, else 0 (padding counts as white).
     */
    static byte[] packRows(Bitmap bitmap, boolean blackIsOne) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isBlack(pixels[y * width + x])) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        if (!blackIsOne) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) ~data[i];
            }
        }
        return data;
    }
}
