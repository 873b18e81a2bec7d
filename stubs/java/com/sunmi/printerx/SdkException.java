// Stand-in for the SunMi printer SDK (not served by any registry): its checked exception.
package com.sunmi.printerx;

public class SdkException extends Exception {
}
