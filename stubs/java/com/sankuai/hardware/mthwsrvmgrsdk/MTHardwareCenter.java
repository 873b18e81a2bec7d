// Stand-in for the MeiTuan hardware service SDK (not served by any registry): the scale reads one
// reading a line, "<net weight in kg> stable|unstable", from the file named by the system
// property meituan.scale.file, and connects only when that file opens.
package com.sankuai.hardware.mthwsrvmgrsdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceFile;

public class MTHardwareCenter {

    private static final String TAG = "MTHardwareCenter";
    private static final String FILE_PROPERTY = "meituan.scale.file";

    /**
     * The zero/tare commands the app sent ("zero", "tare"), oldest first.
     */
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    private static MTHardwareCenter instance;

    private final List<WeightListener> listeners = new CopyOnWriteArrayList<>();
    private DeviceFile file;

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
        file = DeviceFile.byProperty(FILE_PROPERTY);
        Log.i(TAG, "init: scale file " + System.getProperty(FILE_PROPERTY)
                + (file != null ? " opened" : " not opened"));
        callback.onInit(file != null);
    }

    public synchronized boolean isScaleConnected() {
        return file != null;
    }

    public synchronized void registerWeightListener(WeightListener listener) {
        listeners.add(listener);
        if (file != null) {
            file.startReader(TAG, this::onLine);
        }
    }

    public void unregisterWeightListener(WeightListener listener) {
        listeners.remove(listener);
    }

    public synchronized void release() {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    public void doZeroing() {
        Log.i(TAG, "scale command: zero");
        commands.add("zero");
    }

    public void doTaring() {
        Log.i(TAG, "scale command: tare");
        commands.add("tare");
    }

    private void onLine(String line) {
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
