// Stand-in for the RT printer/scale SDK (not served by any registry): how text is printed: ESC/POS style and TSC position, rotation, font and scale.
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.SettingEnum;
import com.rt.printerlibrary.enumerate.TscFontTypeEnum;

public class TextSetting {

    public int align = 0;
    public ESCFontTypeEnum escFontType = ESCFontTypeEnum.FONT_A;
    public SettingEnum bold = SettingEnum.Disable;
    public SettingEnum doubleHeight = SettingEnum.Disable;
    public SettingEnum doubleWidth = SettingEnum.Disable;
    public SettingEnum isEscSmallCharactor = SettingEnum.Disable;
    public Position txtPrintPosition = new Position(0, 0);
    public PrintRotation printRotation = PrintRotation.ROTATE_0;
    public int xMultiplication = 1;
    public int yMultiplication = 1;
    /**
     * The default font prints the GBK text the builders send by default.
     */
    public TscFontTypeEnum tscFontTypeEnum = TscFontTypeEnum.FONT_SIMPLIFIED_CHINESE;

    public void setAlign(int align) {
        this.align = align;
    }

    public void setEscFontType(ESCFontTypeEnum escFontType) {
        this.escFontType = escFontType;
    }

    public void setBold(SettingEnum bold) {
        this.bold = bold;
    }

    public void setDoubleHeight(SettingEnum doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public void setDoubleWidth(SettingEnum doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public void setIsEscSmallCharactor(SettingEnum isEscSmallCharactor) {
        this.isEscSmallCharactor = isEscSmallCharactor;
    }

    public void setTxtPrintPosition(Position txtPrintPosition) {
        this.txtPrintPosition = txtPrintPosition;
    }

    public void setPrintRotation(PrintRotation printRotation) {
        this.printRotation = printRotation;
    }

    public void setxMultiplication(int xMultiplication) {
        this.xMultiplication = xMultiplication;
    }

    public void setyMultiplication(int yMultiplication) {
        this.yMultiplication = yMultiplication;
    }

    public void setTscFontTypeEnum(TscFontTypeEnum tscFontTypeEnum) {
        this.tscFontTypeEnum = tscFontTypeEnum;
    }
}
