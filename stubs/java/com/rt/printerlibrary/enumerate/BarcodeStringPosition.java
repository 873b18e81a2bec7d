// Stand-in for the RT printer/scale SDK (not served by any registry): where a barcode's human-readable text goes.
package com.rt.printerlibrary.enumerate;

public enum BarcodeStringPosition {
    NONE, ABOVE, BELOW, ABOVE_AND_BELOW
}
