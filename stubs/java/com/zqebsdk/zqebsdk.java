// Stand-in for the ZhongQi scale SDK (not served by any registry): "ttyS1:9600" is the file
// /dev/ttyS1 (the directory can be changed with the system property zqebsdk.dev.dir; the baud rate
// is not applied), one reading a line, "<status> <weight+unit> <tare+unit>" (status 0 stable,
// 1 unstable, e.g. "0 1.250kg 0.000kg"), handed over split as EB_GetWeightTare's three strings.
package com.zqebsdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceFile;

public class zqebsdk {

    private static final String TAG = "zqebsdk";
    private static final String DIR_PROPERTY = "zqebsdk.dev.dir";

    /**
     * Readings not yet fetched, oldest first.
     */
    private final ConcurrentLinkedQueue<String[]> readings = new ConcurrentLinkedQueue<>();
    private volatile String[] lastReading;
    private DeviceFile file;
    /**
     * The commands the app sent ("SetZero", "ClearTare"), oldest first.
     */
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    /**
     * Opens "port:baudrate": 0 opened, -1 no such port, -4 no access, -5 bad parameter.
     */
    public synchronized int EB_Connect(String param, Context context) {
        EB_Disconnect();
        int colon = param == null ? -1 : param.lastIndexOf(':');
        if (colon <= 0) {
            return -5;
        }
        try {
            Integer.parseInt(param.substring(colon + 1));
        } catch (NumberFormatException e) {
            return -5;
        }
        File f = new File(System.getProperty(DIR_PROPERTY, "/dev"), param.substring(0, colon));
        if (!f.exists()) {
            return -1;
        }
        if (!f.canRead()) {
            return -4;
        }
        try {
            file = new DeviceFile(f, false);
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + f, e);
            return -4;
        }
        file.startReader(TAG, line -> readings.add(line.split("\\s+")));
        return 0;
    }

    public synchronized void EB_Disconnect() {
        if (file != null) {
            file.close();
            file = null;
        }
        readings.clear();
        lastReading = null;
    }

    /**
     * The next reading not yet fetched; when none is new, the scale still shows the last one.
     * Null before the first reading.
     */
    public String[] EB_GetWeightTare() {
        String[] next = readings.poll();
        if (next != null) {
            lastReading = next;
        }
        return lastReading;
    }

    public void EB_SetZero() {
        command("SetZero");
    }

    public void EB_ClearTare() {
        command("ClearTare");
    }

    private synchronized void command(String name) {
        Log.i(TAG, "scale command: " + name);
        commands.add(name);
    }
}
