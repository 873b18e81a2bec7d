// Stand-in for the RT printer/scale SDK (not served by any registry): how a bitmap is printed: mode, widest width in dots, TSC position.
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.BmpPrintMode;

public class BitmapSetting {

    public BmpPrintMode bmpPrintMode = BmpPrintMode.RASTER;
    /**
     * Wider bitmaps are scaled down to this many dots; 384 is 58 mm paper.
     */
    public int bimtapLimitWidth = 384;
    public Position printPostion = new Position(0, 0);

    public void setBmpPrintMode(BmpPrintMode bmpPrintMode) {
        this.bmpPrintMode = bmpPrintMode;
    }

    public void setBimtapLimitWidth(int bimtapLimitWidth) {
        this.bimtapLimitWidth = bimtapLimitWidth;
    }

    public void setPrintPostion(Position printPostion) {
        this.printPostion = printPostion;
    }
}
