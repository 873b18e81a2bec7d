// Stand-in for the Aclas SDK's USB port helper (not served by any registry): lists the USB
// devices Android's UsbManager lists.
package com.example.io;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.TreeMap;

public class USBPort {

    public static UsbManager getUsbManager(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Adds the attached devices, sorted by device name; with onlyPermitted, only those the app
     * already has permission for.
     */
    public static void getDevList(UsbManager usbManager, List<UsbDeviceInfo> devList, boolean onlyPermitted) {
        if (usbManager == null) {
            return;
        }
        for (UsbDevice device : new TreeMap<>(usbManager.getDeviceList()).values()) {
            if (!onlyPermitted || usbManager.hasPermission(device)) {
                devList.add(new UsbDeviceInfo(device));
            }
        }
    }
}
