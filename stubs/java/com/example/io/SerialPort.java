// Stand-in for the Aclas SDK's serial port helper (not served by any registry): lists the serial
// device files that exist under /dev.
package com.example.io;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SerialPort {

    private static final String[] PREFIXES = {"ttyS", "ttyUSB", "ttyACM"};

    /**
     * Adds the paths of /dev/ttyS*, /dev/ttyUSB* and /dev/ttyACM*, sorted by name.
     */
    public static void getDevList(List<String> devList) {
        String[] names = new File("/dev").list();
        if (names == null) {
            return;
        }
        Arrays.sort(names);
        for (String name : names) {
            for (String prefix : PREFIXES) {
                if (name.startsWith(prefix)) {
                    devList.add("/dev/" + name);
                    break;
                }
            }
        }
    }
}
