// Stand-in for the SunMi printer SDK (not served by any registry): the customer LCD remembers
// what it was last asked to show and the commands it was sent, for the host to read.
package com.sunmi.printerx.api;

import android.util.Log;

import com.sunmi.printerx.enums.Command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LcdApi {

    private static final String TAG = "SunMiLcd";

    /**
     * What the LCD shows now ("" after CLEAR, null before anything was shown).
     */
    public static volatile String shown;

    /**
     * The commands the LCD was sent, oldest first.
     */
    public static final List<Command> commands = new CopyOnWriteArrayList<>();

    public void config(Command command) {
        Log.i(TAG, "LCD command: " + command);
        commands.add(command);
        if (command == Command.CLEAR) {
            shown = "";
        }
    }

    public void showDigital(String digital) {
        Log.i(TAG, "LCD shows: " + digital);
        shown = digital;
    }
}
