// Stand-in for the RT printer/scale SDK (not served by any registry): the TSC (TSPL) label command
// builder that TscFactory makes.
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;

import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.BarcodeType;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BarcodeSetting;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

class TscCmd extends Cmd {

    @Override
    public byte[] getHeaderCmd() {
        // Start from an empty image buffer.
        return ascii("CLS\r\n");
    }

    @Override
    public byte[] getSelfTestCmd() {
        return ascii("SELFTEST\r\n");
    }

    @Override
    public byte[] getCommonSettingCmd(CommonSetting setting) {
        StringBuilder sb = new StringBuilder();
        if (setting.lableSizeBean != null) {
            sb.append("SIZE ").append(setting.lableSizeBean.width).append(" mm,")
                    .append(setting.lableSizeBean.height).append(" mm\r\n");
        }
        if (setting.blackMarkOffset >= 0) {
            // Black-mark sensing replaces the gap: a 2 mm mark, then the offset.
            sb.append("BLINE 2 mm,").append(setting.blackMarkOffset).append(" mm\r\n");
        } else if (setting.labelGap >= 0) {
            sb.append("GAP ").append(setting.labelGap).append(" mm,0 mm\r\n");
        }
        if (setting.printDirection != null) {
            sb.append("DIRECTION ").append(setting.printDirection.ordinal()).append("\r\n");
        }
        if (setting.speedEnum != null) {
            sb.append("SPEED ").append(setting.speedEnum.speed).append("\r\n");
        }
        return ascii(sb.toString());
    }

    @Override
    public byte[] getTextCmd(TextSetting setting, String text, String charsetName)
            throws UnsupportedEncodingException {
        String cmd = "TEXT " + setting.txtPrintPosition.x + "," + setting.txtPrintPosition.y
                + ",\"" + setting.tscFontTypeEnum.fontName + "\"," + setting.printRotation.ordinal() * 90
                + "," + setting.xMultiplication + "," + setting.yMultiplication
                + ",\"" + quote(text) + "\"\r\n";
        return cmd.getBytes(charset(charsetName));
    }

    @Override
    public byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content)
            throws SdkException {
        int rotation = setting.printRotation.ordinal() * 90;
        String head;
        if (type == BarcodeType.QR_CODE) {
            // QRCODE x,y,ECC level,cell width,A(uto mode),rotation,"content"
            int cell = Math.max(1, Math.min(10, setting.qrcodeDotSize));
            head = "QRCODE " + setting.position.x + "," + setting.position.y + ","
                    + setting.qrcodeEccLevel + "," + cell + ",A," + rotation + ",\"";
            qrBytes(content); // throws on empty content
        } else {
            checkBarcode(type, content);
            String codeType;
            switch (type) {
                case EAN13:
                    codeType = "EAN13";
                    break;
                case EAN8:
                    codeType = "EAN8";
                    break;
                case CODE39:
                    codeType = "39";
                    break;
                default:
                    codeType = "128";
            }
            // TSPL prints the human-readable text under the bars only: 0 none, 2 centred.
            int readable = setting.barcodeStringPosition == BarcodeStringPosition.NONE ? 0 : 2;
            // BARCODE x,y,"type",height,readable,rotation,narrow,wide,"content"
            head = "BARCODE " + setting.position.x + "," + setting.position.y + ",\"" + codeType
                    + "\"," + setting.heightInDot + "," + readable + "," + rotation + ","
                    + setting.narrowInDot + "," + setting.wideInDot + ",\"";
        }
        return encode(head + quote(content) + "\"\r\n");
    }

    @Override
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        Bitmap image = fitWidth(bitmap, setting.bimtapLimitWidth);
        int rowBytes = (image.getWidth() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // BITMAP x,y,width in bytes,height in dots,mode 0 (overwrite),data; a 0 bit prints.
        byte[] head = ascii("BITMAP " + setting.printPostion.x + "," + setting.printPostion.y + ","
                + rowBytes + "," + image.getHeight() + ",0,");
        out.write(head, 0, head.length);
        byte[] data = packRows(image, false);
        out.write(data, 0, data.length);
        out.write('\r');
        out.write('\n');
        return out.toByteArray();
    }

    @Override
    public byte[] getOpenMoneyBoxCmd() {
        // TSPL has no drawer command; the ESC/POS drawer pulse (ESC p 0 25 250) is sent.
        return new byte[]{0x1B, 'p', 0, 25, (byte) 250};
    }

    @Override
    public byte[] getAllCutCmd() {
        return ascii("CUT\r\n");
    }

    @Override
    public byte[] getPrintCopies(int copies) throws SdkException {
        if (copies < 1) {
            throw new SdkException("copies must be at least 1: " + copies);
        }
        // PRINT sets,copies: one set of the label, copies of it.
        return ascii("PRINT 1," + copies + "\r\n");
    }

    @Override
    public byte[] getEndCmd() {
        // A TSPL label needs nothing after PRINT.
        return new byte[0];
    }

    @Override
    public byte[] getDrawLine(int x, int y, int width, int height, int lineWidth) {
        // A straight line is a bar at least lineWidth thick in each direction.
        return ascii("BAR " + x + "," + y + "," + Math.max(width, lineWidth) + ","
                + Math.max(height, lineWidth) + "\r\n");
    }

    @Override
    public byte[] getDrawBox(int x, int y, int width, int height, int lineWidth) {
        // BOX x,y,x end,y end,line thickness
        return ascii("BOX " + x + "," + y + "," + (x + width) + "," + (y + height) + ","
                + lineWidth + "\r\n");
    }

    /**
     * TSPL writes a double quote inside a string as \["].
     */
    private static String quote(String text) {
        return text.replace("\"", "\\[\"]");
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
