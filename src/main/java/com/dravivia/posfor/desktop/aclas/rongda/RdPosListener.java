/*
 * Receives the connection status changes and received bytes that PosManager forwards from the
 * printer library.
 */
package com.dravivia.posfor.desktop.aclas.rongda;

import com.rt.printerlibrary.connect.PosInterface;

public interface RdPosListener {
    void posStatusCallback(PosInterface posInterface, int status);

    void posMsgCallback(PosInterface posInterface, byte[] msg);
}
