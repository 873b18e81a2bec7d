// Stand-in for the RT printer/scale SDK (not served by any registry): the ESC/POS character font (ESC M n).
package com.rt.printerlibrary.enumerate;

public enum ESCFontTypeEnum {
    FONT_A, FONT_B
}
