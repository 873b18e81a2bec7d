// Stand-in for the ZhongQi scale SDK (not served by any registry): "ttyS1:9600" is the file
// /dev/ttyS1 (the directory can be changed with the system property zqebsdk.dev.dir; the baud rate
// is not applied), one reading a line, "<status> <weight+unit> <tare+unit>" (status 0 stable,
// 1 unstable, e.g. "0 1.250kg 0.000kg"), handed over split as EB_GetWeightTare's three strings.
package com.zqebsdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class zqebsdk {

    private static final String TAG = "zqebsdk";
    private static final String DIR_PROPERTY = "zqebsdk.dev.dir";

    /**
     * Readings not yet fetched, oldest first.
     */
    private final ConcurrentLinkedQueue<String[]> readings = new ConcurrentLinkedQueue<>();
    private volatile String[] lastReading;
    private Closeable file;
    private Thread reader;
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
        InputStream in;
        try {
            if (f.isFile()) {
                FileInputStream fin = new FileInputStream(f);
                file = fin;
                in = fin;
            } else {
                // Read-write, so a FIFO opens without waiting for its writer.
                RandomAccessFile raf = new RandomAccessFile(f, "rw");
                file = raf;
                in = new FileInputStream(raf.getFD());
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + f, e);
            return -4;
        }
        reader = new Thread(() -> readLines(in), TAG);
        reader.setDaemon(true);
        reader.start();
        return 0;
    }

    public synchronized void EB_Disconnect() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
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

    /**
     * Polls the file (never blocks in read), so EB_Disconnect can stop it; a plain file is followed like tail -f.
     */
    private void readLines(InputStream in) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        try {
            while (!Thread.currentThread().isInterrupted()) {
                if (in.available() <= 0) {
                    Thread.sleep(20);
                    continue;
                }
                int n = in.read(buffer);
                for (int i = 0; i < n; i++) {
                    if (buffer[i] == '\n') {
                        String text = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                        if (!text.isEmpty() && !Thread.currentThread().isInterrupted()) {
                            readings.add(text.split("\\s+"));
                        }
                        line.reset();
                    } else {
                        line.write(buffer[i]);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "scale file reading stopped: " + e);
        }
    }
}
