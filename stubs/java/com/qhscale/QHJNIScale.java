// Stand-in for the QiHua scale SDK (not served by any registry): the scale named "ttyS1" is the file
// /dev/ttyS1 (the directory can be changed with the system property qhscale.dev.dir), one reading a
// line, "<kg> [stable] [zero] [overload]" (booleans as true/false, e.g. "1.250 true false false").
package com.qhscale;

import android.util.Log;

import com.qhscale.data.QHADCallback;
import com.qhscale.data.WeightV2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QHJNIScale {

    private static final String TAG = "QHJNIScale";
    private static final String DIR_PROPERTY = "qhscale.dev.dir";

    public static final Companion Companion = new Companion();

    private final Closeable file;
    private final InputStream input;
    private volatile QHADCallback callback;
    private Thread reader;
    /**
     * The commands the app sent ("zero", "tare"), oldest first.
     */
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    public static final class Companion {

        private Companion() {
        }

        /**
         * Opens the scale on the named port; throws when its file does not open.
         */
        public QHJNIScale getScale(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("no port name");
            }
            File f = new File(System.getProperty(DIR_PROPERTY, "/dev"), name);
            try {
                if (f.isFile()) {
                    FileInputStream in = new FileInputStream(f);
                    return new QHJNIScale(in, in);
                }
                if (f.exists()) {
                    // Read-write, so a FIFO opens without waiting for its writer.
                    RandomAccessFile raf = new RandomAccessFile(f, "rw");
                    return new QHJNIScale(raf, new FileInputStream(raf.getFD()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            throw new UncheckedIOException(new IOException("no scale at " + f));
        }
    }

    private QHJNIScale(Closeable file, InputStream input) {
        this.file = file;
        this.input = input;
    }

    public String getLibraryVersion() {
        return "stand-in";
    }

    /**
     * The file does not report the AD board's version.
     */
    public String getADVersion() {
        return "";
    }

    /**
     * Starts handing each reading to the callback.
     */
    public synchronized void setCallback(QHADCallback callback) {
        this.callback = callback;
        if (reader == null) {
            reader = new Thread(this::readLines, TAG);
            reader.setDaemon(true);
            reader.start();
        }
    }

    public synchronized void deleteScale() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }

    public void forceZero() {
        command("zero");
    }

    public void tare() {
        command("tare");
    }

    private synchronized void command(String name) {
        Log.i(TAG, "scale command: " + name);
        commands.add(name);
    }

    /**
     * Polls the file (never blocks in read), so deleteScale can stop it; a plain file is followed like tail -f.
     */
    private void readLines() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        try {
            while (!Thread.currentThread().isInterrupted()) {
                if (input.available() <= 0) {
                    Thread.sleep(20);
                    continue;
                }
                int n = input.read(buffer);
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
        if (line.isEmpty() || Thread.currentThread().isInterrupted()) {
            return;
        }
        String[] parts = line.split("\\s+");
        WeightV2 weight;
        boolean stable;
        boolean zero;
        boolean overLoad;
        try {
            weight = new WeightV2(new BigDecimal(parts[0]));
            stable = flag(parts, 1);
            zero = flag(parts, 2);
            overLoad = flag(parts, 3);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bad scale line (want \"<kg> [stable] [zero] [overload]\"): " + line);
            return;
        }
        callback.onWeightUpdate(weight, stable, zero, overLoad);
    }

    private static boolean flag(String[] parts, int index) {
        if (parts.length <= index) {
            return false;
        }
        if (!"true".equals(parts[index]) && !"false".equals(parts[index])) {
            throw new IllegalArgumentException(parts[index]);
        }
        return "true".equals(parts[index]);
    }
}
