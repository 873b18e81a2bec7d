// Stand-in for the RT printer/scale SDK (not served by any registry): a TSC item's rotation, in steps of 90 degrees.
package com.rt.printerlibrary.enumerate;

public enum PrintRotation {
    ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270
}
