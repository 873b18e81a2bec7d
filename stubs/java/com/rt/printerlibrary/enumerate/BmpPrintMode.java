// Stand-in for the RT printer/scale SDK (not served by any registry): how ESC/POS sends a bitmap (GS v 0 raster or ESC * 24-dot columns).
package com.rt.printerlibrary.enumerate;

public enum BmpPrintMode {
    RASTER, COLUMN
}
