// Stand-in for the RT printer/scale SDK (not served by any registry): the ESC/POS font of a barcode's text (GS f n).
package com.rt.printerlibrary.enumerate;

public enum ESCBarcodeFontTypeEnum {
    FONT_A, FONT_B
}
