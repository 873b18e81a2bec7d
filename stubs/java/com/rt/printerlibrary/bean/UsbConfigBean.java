// Stand-in for the RT printer/scale SDK (not served by any registry): the USB printer to connect; its device name is the file written to.
package com.rt.printerlibrary.bean;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;

public class UsbConfigBean {

    public final Context context;
    public final UsbDevice usbDevice;
    public final PendingIntent pendingIntent;

    public UsbConfigBean(Context context, UsbDevice usbDevice, PendingIntent pendingIntent) {
        this.context = context;
        this.usbDevice = usbDevice;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public String toString() {
        return usbDevice == null ? "null" : usbDevice.getDeviceName();
    }
}
