// Stand-in for the RT printer/scale SDK (not served by any registry): a printer or scale reached through its PosInterface.
package com.rt.printerlibrary.posdevice;

import com.rt.printerlibrary.connect.PosInterface;

import java.io.IOException;

public class RTPosDevice {

    private PosInterface posInterface;

    public void setPosInterface(PosInterface posInterface) {
        this.posInterface = posInterface;
    }

    /**
     * Throws when the device file does not open; otherwise status 1 follows from the device's
     * own thread.
     */
    public void connect(Object config) throws IOException {
        if (posInterface == null) {
            throw new IOException("no PosInterface set");
        }
        posInterface.setConfigObject(config);
        posInterface.connect();
    }

    public void writeMsg(byte[] msg) {
        if (posInterface != null) {
            posInterface.writeMsg(msg);
        }
    }

    public void disConnect() {
        if (posInterface != null) {
            posInterface.disConnect();
        }
    }
}
