// Stand-in for the RT printer/scale SDK (not served by any registry): a QR code's error correction level.
package com.rt.printerlibrary.enumerate;

public enum QrcodeEccLevel {
    L, M, Q, H
}
