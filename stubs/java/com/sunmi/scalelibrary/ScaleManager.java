// Stand-in for the SunMi scale SDK (not served by any registry): the scale service reads one
// reading a line, "<grams> <unit> stable|unstable [light] [overload] [error] [calibrate]", from
// the file named by the system property sunmi.scale.file, and connects only when that file opens.
package com.sunmi.scalelibrary;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceFile;

public class ScaleManager {

    private static final String TAG = "SunMiScaleManager";
    private static final String FILE_PROPERTY = "sunmi.scale.file";

    /**
     * The zero/tare commands the app sent ("zero", "tare"), oldest first.
     */
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    private static ScaleManager instance;

    private ScaleServiceConnection connection;
    private DeviceFile file;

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
        file = DeviceFile.byProperty(FILE_PROPERTY);
        Log.i(TAG, "connectService: scale file " + System.getProperty(FILE_PROPERTY)
                + (file != null ? " opened" : " not opened"));
        if (file != null) {
            this.connection = connection;
            connection.onServiceConnected();
        }
    }

    /**
     * Hands each line of the scale file to the result, until cancelGetData or onDestroy.
     */
    public synchronized void getData(ScaleResult result) throws RemoteException {
        if (file == null) {
            throw new RemoteException("scale service not connected");
        }
        file.stopReader();
        file.startReader(TAG, line -> onLine(line, result));
    }

    public synchronized void cancelGetData() throws RemoteException {
        if (file != null) {
            file.stopReader();
        }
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

    private void closeFile() {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    private void onLine(String line, ScaleResult result) {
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
