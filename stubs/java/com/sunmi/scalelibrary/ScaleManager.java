// Stand-in for the SunMi scale SDK (not served by any registry): the scale service reads one
// reading a line, "<grams> <unit> stable|unstable [light] [overload] [error] [calibrate]", from
// the file named by the system property sunmi.scale.file, and connects only when that file opens.
package com.sunmi.scalelibrary;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScaleManager {

    private static final String TAG = "SunMiScaleManager";
    private static final String FILE_PROPERTY = "sunmi.scale.file";

    /**
     * The zero/tare commands the app sent ("zero", "tare"), oldest first.
     */
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    private static ScaleManager instance;

    private ScaleServiceConnection connection;
    private Closeable file;
    private InputStream input;
    private Thread reader;

    public interface ScaleServiceConnection {
        void onServiceConnected();

        void onServiceDisconnect();
    }

    /**
     * The same manager until onDestroy; a fresh one after it.
     */
    public static synchronized ScaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleManager();
        }
        return instance;
    }

    /**
     * Connects when the scale file opens; otherwise nothing is called back.
     */
    public synchronized void connectService(ScaleServiceConnection connection) {
        closeFile();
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
        Log.i(TAG, "connectService: scale file " + path + (input != null ? " opened" : " not opened"));
        if (input != null) {
            this.connection = connection;
            connection.onServiceConnected();
        }
    }

    /**
     * Hands each line of the scale file to the result, until cancelGetData or onDestroy.
     */
    public synchronized void getData(ScaleResult result) throws RemoteException {
        if (input == null) {
            throw new RemoteException("scale service not connected");
        }
        stopReader();
        final InputStream in = input;
        reader = new Thread(() -> readLines(in, result), TAG);
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void cancelGetData() throws RemoteException {
        stopReader();
    }

    public void onDestroy() throws RemoteException {
        ScaleServiceConnection disconnected;
        synchronized (this) {
            closeFile();
            disconnected = connection;
            connection = null;
        }
        synchronized (ScaleManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
        if (disconnected != null) {
            disconnected.onServiceDisconnect();
        }
    }

    public void zero() throws RemoteException {
        Log.i(TAG, "scale command: zero");
        commands.add("zero");
    }

    public void tare() throws RemoteException {
        Log.i(TAG, "scale command: tare");
        commands.add("tare");
    }

    private void stopReader() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    private void closeFile() {
        stopReader();
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
        file = null;
        input = null;
    }

    /**
     * Polls the file (never blocks in read), so it can be stopped; a plain file is followed like
     * tail -f.
     */
    private void readLines(InputStream in, ScaleResult result) {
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
                        onLine(new String(line.toByteArray(), StandardCharsets.UTF_8).trim(), result);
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

    private void onLine(String line, ScaleResult result) {
        if (line.isEmpty() || Thread.currentThread().isInterrupted()) {
            return;
        }
        String[] parts = line.split("\\s+");
        int grams;
        int unit;
        List<String> flags;
        try {
            if (parts.length < 3
                    || !("stable".equals(parts[2]) || "unstable".equals(parts[2]))) {
                throw new IllegalArgumentException();
            }
            grams = Integer.parseInt(parts[0]);
            unit = Integer.parseInt(parts[1]);
            flags = Arrays.asList(parts).subList(3, parts.length);
            for (String flag : flags) {
                if (!Arrays.asList("light", "overload", "error", "calibrate").contains(flag)) {
                    throw new IllegalArgumentException();
                }
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bad scale line (want \"<grams> <unit> stable|unstable [flags]\"): " + line);
            return;
        }
        result.getResult(grams, unit, "stable".equals(parts[2]));
        result.getStatus(flags.contains("light"), flags.contains("overload"),
                flags.contains("error"), flags.contains("calibrate"));
    }
}
