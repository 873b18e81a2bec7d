// Stand-in for the QiHua scale SDK's logger (not served by any registry): keeps the debug switch.
package com.qhscale.qhlog;

public final class QhLog {

    public static final QhLog INSTANCE = new QhLog();

    private volatile boolean debug;

    private QhLog() {
    }

    public void setDEBUG(boolean debug) {
        this.debug = debug;
    }
}
