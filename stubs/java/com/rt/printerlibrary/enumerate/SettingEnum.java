// Stand-in for the RT printer/scale SDK (not served by any registry): an on/off text setting.
package com.rt.printerlibrary.enumerate;

public enum SettingEnum {
    Enable, Disable
}
