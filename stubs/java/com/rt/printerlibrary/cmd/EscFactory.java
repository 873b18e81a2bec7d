// Stand-in for the RT printer/scale SDK (not served by any registry): makes an ESC/POS (receipt) command buffer.
package com.rt.printerlibrary.cmd;

public class EscFactory {

    public Cmd create() {
        return new EscCmd();
    }
}
