// Stand-in for the android-serialport library's finder (not served by any registry): lists the
// serial device files that exist under /dev.
package android.serialport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialPortFinder {

    private static final String[] PREFIXES = {
            "ttyS", "ttyUSB", "ttyACM", "ttyHS", "ttyGS", "ttysWK", "ttyMT", "ttyAMA"
    };

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        String[] names = new File("/dev").list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                for (String prefix : PREFIXES) {
                    if (name.startsWith(prefix)) {
                        paths.add("/dev/" + name);
                        break;
                    }
                }
            }
        }
        return paths.toArray(new String[0]);
    }
}
