// Stand-in for the RT printer/scale SDK (not served by any registry): the commands the scale takes, one ASCII line each
// ("ZERO", "TARE"), written to the scale's device file.
package com.rt.printerlibrary.cmd;

import java.nio.charset.StandardCharsets;

public class ScaleCmd {

    public byte[] getZeroCmd() {
        return "ZERO\r\n".getBytes(StandardCharsets.US_ASCII);
    }

    public byte[] getTareCmd() {
        return "TARE\r\n".getBytes(StandardCharsets.US_ASCII);
    }
}
