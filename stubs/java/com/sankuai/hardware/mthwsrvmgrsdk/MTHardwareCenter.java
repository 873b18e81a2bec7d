// Stand-in for the MeiTuan hardware service SDK (not served by any registry): the scale reads one
// reading a line, "<net weight in kg> stable|unstable", from the file named by the system
// property meituan.scale.file, and connects only when that file opens.
package com.sankuai.hardware.mthwsrvmgrsdk;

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
import java.util.concurrent.CopyOnWriteArrayList;

public class MTHardwareCenter {

    private static final String TAG = "MTHardwareCenter";
    private static final String FILE_PROPERTY = "meituan.scale.file";

    /**
     * The zero/tare commands the app sent ("zero", "tare"), oldest first.
     */
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    private static MTHardwareCenter instance;

    private final List<WeightListener> listeners = new CopyOnWriteArrayList<>();
    private Closeable file;
    private InputStream input;
    private Thread reader;

    public interface InitCallback {
        void onInit(boolean success);
    }

    public static synchronized MTHardwareCenter get() {
        if (instance == null) {
            instance = new MTHardwareCenter();
        }
        return instance;
    }

    /**
     * Opens the scale file and answers whether that worked.
     */
    public synchronized void init(Context context, InitCallback callback) {
        release();
        String path = System.getProperty(FILE_PROPERTY);
        if (path != null) {
            try {
                File f = new File(path);
                if (f.isFile()) {
                    FileInputStream in = new FileInputStream(f);
                    file = in;
                    input = in;
                } else if (f.exists()) {
                    // Read-write, so a FIFO opens without waiting for its writer.
                    RandomAccessFile raf = new RandomAccessFile(f, "rw");
                    file = raf;
                    input = new FileInputStream(raf.getFD());
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot open scale file " + path, e);
            }
        }
        Log.i(TAG, "init: scale file " + path + (input != null ? " opened" : " not opened"));
        callback.onInit(input != null);
    }

    public synchronized boolean isScaleConnected() {
        return input != null;
    }

    public synchronized void registerWeightListener(WeightListener listener) {
        listeners.add(listener);
        if (reader == null && input != null) {
            final InputStream in = input;
            reader = new Thread(() -> readLines(in), TAG);
            reader.setDaemon(true);
            reader.start();
        }
    }

    public void unregisterWeightListener(WeightListener listener) {
        listeners.remove(listener);
    }

    public synchronized void release() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
        file = null;
        input = null;
    }

    public void doZeroing() {
        Log.i(TAG, "scale command: zero");
        commands.add("zero");
    }

    public void doTaring() {
        Log.i(TAG, "scale command: tare");
        commands.add("tare");
    }

    /**
     * Polls the file (never blocks in read), so release can stop it; a plain file is followed
     * like tail -f.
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
                        onLine(new String(line.toByteArray(), StandardCharsets.UTF_8).trim());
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

    private void onLine(String line) {
        if (line.isEmpty()) {
            return;
        }
        String[] parts = line.split("\\s+");
        WeightInfo info;
        try {
            if (parts.length != 2
                    || !("stable".equals(parts[1]) || "unstable".equals(parts[1]))) {
                throw new IllegalArgumentException();
            }
            info = new WeightInfo(Float.parseFloat(parts[0]), "stable".equals(parts[1]));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bad scale line (want \"<kg> stable|unstable\"): " + line);
            return;
        }
        for (WeightListener listener : listeners) {
            listener.onWeightChange(info);
        }
    }
}
