// Stand-in for the RT printer/scale SDK (not served by any registry): the ESC/POS command builder
// that EscFactory makes.
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;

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

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Builds ESC/POS byte sequences. Text gets alignment, font, bold and size commands before the
 * encoded text. One-dimensional barcodes are checked with checkBarcode and then sent with GS k. QR
 * codes go through the GS ( k store-and-print functions. Bitmaps are first fitted to the width
 * limit, then sent either as a GS v 0 raster or as ESC * 24-dot column stripes.
 */
class EscCmd extends Cmd {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    @Override
    public byte[] getHeaderCmd() {
        // ESC @: initialise the printer.
        return new byte[]{ESC, '@'};
    }

    @Override
    public byte[] getSelfTestCmd() {
        // GS ( A 2 0 0 2: print the self-test page.
        return new byte[]{GS, '(', 'A', 2, 0, 0, 2};
    }

    @Override
    public byte[] getCommonSettingCmd(CommonSetting setting) {
        return align(setting.align);
    }

    @Override
    public byte[] getTextCmd(TextSetting setting, String text, String charsetName)
            throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, align(setting.align));
        boolean fontB = setting.isEscSmallCharactor == SettingEnum.Enable
                || setting.escFontType == ESCFontTypeEnum.FONT_B;
        // ESC M n: font; ESC E n: bold; GS ! n: double width (0x10) / double height (0x01).
        write(out, new byte[]{ESC, 'M', (byte) (fontB ? 1 : 0)});
        write(out, new byte[]{ESC, 'E', (byte) (setting.bold == SettingEnum.Enable ? 1 : 0)});
        int size = (setting.doubleWidth == SettingEnum.Enable ? 0x10 : 0)
                | (setting.doubleHeight == SettingEnum.Enable ? 0x01 : 0);
        write(out, new byte[]{GS, '!', (byte) size});
        write(out, text.getBytes(charset(charsetName)));
        return out.toByteArray();
    }

    @Override
    public byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content)
            throws SdkException {
        if (type == BarcodeType.QR_CODE) {
            return qrCode(setting, qrBytes(content));
        }
        checkBarcode(type, content);
        int m;
        switch (type) {
            case EAN13:
                m = 67;
                break;
            case EAN8:
                m = 68;
                break;
            case CODE39:
                m = 69;
                break;
            default:
                // CODE128 with code set B chosen by "{B".
                m = 73;
                content = "{B" + content;
        }
        byte[] data = content.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // GS H: text position; GS f: text font; GS w: module width; GS h: height; GS k m n d...
        write(out, new byte[]{GS, 'H', (byte) setting.barcodeStringPosition.ordinal()});
        write(out, new byte[]{GS, 'f', (byte) (setting.escBarcodFont == ESCBarcodeFontTypeEnum.FONT_B ? 1 : 0)});
        write(out, new byte[]{GS, 'w', (byte) clamp(setting.barcodeWidth, 2, 6)});
        write(out, new byte[]{GS, 'h', (byte) clamp(setting.heightInDot, 1, 255)});
        write(out, new byte[]{GS, 'k', (byte) m, (byte) data.length});
        write(out, data);
        return out.toByteArray();
    }

    private byte[] qrCode(BarcodeSetting setting, byte[] data) throws SdkException {
        if (data.length > 7089) {
            throw new SdkException("QR code content too long: " + data.length + " bytes");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, align(setting.align));
        // GS ( k, function 167: module size; 169: error correction; 180: store; 181: print.
        write(out, new byte[]{GS, '(', 'k', 3, 0, 49, 67, (byte) clamp(setting.qrcodeDotSize, 1, 16)});
        write(out, new byte[]{GS, '(', 'k', 3, 0, 49, 69, (byte) (48 + setting.qrcodeEccLevel.ordinal())});
        int length = data.length + 3;
        write(out, new byte[]{GS, '(', 'k', (byte) (length & 0xFF), (byte) (length >> 8), 49, 80, 48});
        write(out, data);
        write(out, new byte[]{GS, '(', 'k', 3, 0, 49, 81, 48});
        return out.toByteArray();
    }

    @Override
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        Bitmap image = fitWidth(bitmap, setting.bimtapLimitWidth);
        if (setting.bmpPrintMode == BmpPrintMode.COLUMN) {
            return columns(image);
        }
        int rowBytes = (image.getWidth() + 7) / 8;
        int height = image.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // GS v 0 m xL xH yL yH d...: raster image, x in bytes, y in dots.
        write(out, new byte[]{GS, 'v', '0', 0, (byte) (rowBytes & 0xFF), (byte) (rowBytes >> 8),
                (byte) (height & 0xFF), (byte) (height >> 8)});
        write(out, packRows(image, true));
        return out.toByteArray();
    }

    /**
     * ESC * 33: 24-dot double-density columns, one stripe per line, with 24-dot line spacing.
     */
    private byte[] columns(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, new byte[]{ESC, '3', 24});
        for (int top = 0; top < height; top += 24) {
            write(out, new byte[]{ESC, '*', 33, (byte) (width & 0xFF), (byte) (width >> 8)});
            for (int x = 0; x < width; x++) {
                for (int k = 0; k < 3; k++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + k * 8 + bit;
                        if (y < height && isBlack(pixels[y * width + x])) {
                            b |= 0x80 >> bit;
                        }
                    }
                    out.write(b);
                }
            }
            out.write('\n');
        }
        write(out, new byte[]{ESC, '2'});
        return out.toByteArray();
    }

    @Override
    public byte[] getOpenMoneyBoxCmd() {
        // ESC p 0 t1 t2: pulse on drawer pin 2, 50 ms on, 500 ms off.
        return new byte[]{ESC, 'p', 0, 25, (byte) 250};
    }

    @Override
    public byte[] getAllCutCmd() {
        // GS V 0: full cut.
        return new byte[]{GS, 'V', 0};
    }

    @Override
    public byte[] getHalfCutCmd() {
        // GS V 1: partial cut.
        return new byte[]{GS, 'V', 1};
    }

    @Override
    public byte[] getLFCRCmd() {
        return new byte[]{'\n'};
    }

    private static byte[] align(int align) {
        // ESC a n: 0 left, 1 centre, 2 right.
        return new byte[]{ESC, 'a', (byte) clamp(align, 0, 2)};
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }
}
