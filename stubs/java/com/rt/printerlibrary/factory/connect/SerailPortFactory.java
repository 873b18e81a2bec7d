// Stand-in for the RT printer/scale SDK (not served by any registry): makes a serial-port connection.
package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.PosInterface;
import com.rt.printerlibrary.connect.SerialPortInterface;

public class SerailPortFactory {

    public PosInterface create() {
        return new SerialPortInterface();
    }
}
