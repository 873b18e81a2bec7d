// Stand-in for the RT printer/scale SDK (not served by any registry): makes a label printer device.
package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.posdevice.RTPosDevice;

public class LabelPrinterFactory {

    public RTPosDevice create() {
        return new RTPosDevice();
    }
}
