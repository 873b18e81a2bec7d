// Stand-in for the RT printer/scale SDK (not served by any registry): a USB connection to a
// printer. The UsbDevice's name is its device file, written to; it needs the user's permission.
package com.rt.printerlibrary.connect;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.rt.printerlibrary.bean.UsbConfigBean;

import java.io.File;
import java.io.IOException;

public class UsbInterface extends PosInterface {

    @Override
    protected File deviceFile() throws IOException {
        Object config = getConfigObject();
        if (!(config instanceof UsbConfigBean) || ((UsbConfigBean) config).usbDevice == null) {
            throw new IOException("no USB device configured");
        }
        UsbConfigBean usb = (UsbConfigBean) config;
        UsbManager usbManager = (UsbManager) usb.context.getSystemService(Context.USB_SERVICE);
        if (!usbManager.hasPermission(usb.usbDevice)) {
            throw new IOException("no permission for USB device " + usb.usbDevice.getDeviceName());
        }
        return new File(usb.usbDevice.getDeviceName());
    }
}
