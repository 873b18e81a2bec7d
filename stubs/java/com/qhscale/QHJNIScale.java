// Stand-in for the QiHua scale SDK (not served by any registry): the scale named "ttyS1" is the file
// /dev/ttyS1 (the directory can be changed with the system property qhscale.dev.dir), one reading a
// line, "<kg> [stable] [zero] [overload]" (booleans as true/false, e.g. "1.250 true false false").
package com.qhscale;

import android.util.Log;

import com.qhscale.data.QHADCallback;
import com.qhscale.data.WeightV2;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceFile;

public class QHJNIScale {

    private static final String TAG = "QHJNIScale";
    private static final String DIR_PROPERTY = "qhscale.dev.dir";

    public static final Companion Companion = new Companion();

    private final DeviceFile file;
    private volatile QHADCallback callback;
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
                return new QHJNIScale(new DeviceFile(f, false));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private QHJNIScale(DeviceFile file) {
        this.file = file;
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
    public void setCallback(QHADCallback callback) {
        this.callback = callback;
        file.startReader(TAG, this::onLine);
    }

    public void deleteScale() {
        file.close();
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

    private void onLine(String line) {
        String[] parts = line.split("\\s+");
        WeightV2 weight;
        boolean stable;
        boolean zero;
        boolean overLoad;
        try {
            weight = new WeightV2(new BigDecimal(parts[0]));
            stable = DeviceFile.flag(parts, 1);
            zero = DeviceFile.flag(parts, 2);
            overLoad = DeviceFile.flag(parts, 3);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bad scale line (want \"<kg> [stable] [zero] [overload]\"): " + line);
            return;
        }
        callback.onWeightUpdate(weight, stable, zero, overLoad);
    }
}
