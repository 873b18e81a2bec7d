// Stand-in for the RT printer/scale SDK (not served by any registry): the barcode symbologies the command builders encode.
package com.rt.printerlibrary.enumerate;

public enum BarcodeType {
    EAN8, EAN13, CODE39, CODE128, QR_CODE
}
