// Stand-in for the RT printer/scale SDK (not served by any registry): makes a TSC (TSPL label) command buffer.
package com.rt.printerlibrary.cmd;

public class TscFactory {

    public Cmd create() {
        return new TscCmd();
    }
}
