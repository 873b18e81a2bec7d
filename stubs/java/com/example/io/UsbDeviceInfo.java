// Stand-in for the Aclas SDK's USB device entry (not served by any registry): its text is the
// device name (a device file path), which AclasScaler.AclasConnectWithUsb opens.
package com.example.io;

import android.hardware.usb.UsbDevice;

public class UsbDeviceInfo {

    private final UsbDevice device;

    UsbDeviceInfo(UsbDevice device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return device.getDeviceName();
    }
}
