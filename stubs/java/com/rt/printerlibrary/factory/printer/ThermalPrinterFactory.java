// Stand-in for the RT printer/scale SDK (not served by any registry): makes a receipt printer device (the app uses it for the scale).
package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.posdevice.RTPosDevice;

public class ThermalPrinterFactory {

    public RTPosDevice create() {
        return new RTPosDevice();
    }
}
