// Stand-in for the RT printer/scale SDK (not served by any registry): the TSC label direction (DIRECTION 0/1).
package com.rt.printerlibrary.enumerate;

public enum PrintDirection {
    NORMAL, REVERSE
}
