// Stand-in for the SunMi printer SDK (not served by any registry): LCD commands.
package com.sunmi.printerx.enums;

public enum Command {
    INIT,
    CLEAR
}
