// Stand-in for the RT printer/scale SDK (not served by any registry): a TSC printer font by its name in the TEXT command.
package com.rt.printerlibrary.enumerate;

public enum TscFontTypeEnum {
    FONT_1("1"), FONT_2("2"), FONT_3("3"), FONT_4("4"), FONT_5("5"),
    FONT_SIMPLIFIED_CHINESE("TSS24.BF2");

    public final String fontName;

    TscFontTypeEnum(String fontName) {
        this.fontName = fontName;
    }
}
