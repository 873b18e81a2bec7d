// Stand-in for the RT printer/scale SDK (not served by any registry): receives a device's status (1 connected, 0 disconnected)
// and the frames it reads.
package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PosInterface;

public interface PosObserver {
    void posObserverCallback(PosInterface posInterface, int status);

    void posReadMsgCallback(PosInterface posInterface, byte[] data);
}
