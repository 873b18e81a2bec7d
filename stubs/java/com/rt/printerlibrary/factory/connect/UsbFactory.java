// Stand-in for the RT printer/scale SDK (not served by any registry): makes a USB connection.
package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.PosInterface;
import com.rt.printerlibrary.connect.UsbInterface;

public class UsbFactory {

    public PosInterface create() {
        return new UsbInterface();
    }
}
