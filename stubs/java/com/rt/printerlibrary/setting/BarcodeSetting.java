// Stand-in for the RT printer/scale SDK (not served by any registry): how barcodes and QR codes are printed.
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.BarcodeStringPosition;
import com.rt.printerlibrary.enumerate.ESCBarcodeFontTypeEnum;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.QrcodeEccLevel;

public class BarcodeSetting {

    public BarcodeStringPosition barcodeStringPosition = BarcodeStringPosition.BELOW;
    /**
     * ESC/POS module width (GS w, 2..6).
     */
    public int barcodeWidth = 2;
    public int heightInDot = 80;
    public ESCBarcodeFontTypeEnum escBarcodFont = ESCBarcodeFontTypeEnum.FONT_A;
    /**
     * ESC/POS alignment of QR codes (ESC a).
     */
    public int align = 0;
    public int qrcodeDotSize = 4;
    public QrcodeEccLevel qrcodeEccLevel = QrcodeEccLevel.M;
    public int narrowInDot = 2;
    public int wideInDot = 4;
    public PrintRotation printRotation = PrintRotation.ROTATE_0;
    public Position position = new Position(0, 0);

    public void setBarcodeStringPosition(BarcodeStringPosition barcodeStringPosition) {
        this.barcodeStringPosition = barcodeStringPosition;
    }

    public void setBarcodeWidth(int barcodeWidth) {
        this.barcodeWidth = barcodeWidth;
    }

    public void setHeightInDot(int heightInDot) {
        this.heightInDot = heightInDot;
    }

    public void setEscBarcodFont(ESCBarcodeFontTypeEnum escBarcodFont) {
        this.escBarcodFont = escBarcodFont;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setQrcodeDotSize(int qrcodeDotSize) {
        this.qrcodeDotSize = qrcodeDotSize;
    }

    public void setQrcodeEccLevel(QrcodeEccLevel qrcodeEccLevel) {
        this.qrcodeEccLevel = qrcodeEccLevel;
    }

    public void setNarrowInDot(int narrowInDot) {
        this.narrowInDot = narrowInDot;
    }

    public void setWideInDot(int wideInDot) {
        this.wideInDot = wideInDot;
    }

    public void setPrintRotation(PrintRotation printRotation) {
        this.printRotation = printRotation;
    }

    public void setPosition(Position position) {
        this.position = position;
    }
}
