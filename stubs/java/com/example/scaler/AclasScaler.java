// Stand-in for the Aclas scale SDK (not served by any registry): the scale is the file at the
// device path, one reading a line, "<kg>[kg] [stable] [tare] [zero] [overweight] [tareWeight]"
// (booleans as true/false, e.g. "1.250kg true false false false 0"); it connects only when that file opens.
package com.example.scaler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceFile;

public class AclasScaler {

    private static final String TAG = "AclasScaler";

    public boolean bLogFalg = true;

    /**
     * 0: serial port (AclasConnect), 1: USB (AclasConnectWithUsb).
     */
    private final int portType;
    private final AclasScalerListener listener;
    private DeviceFile file;
    private String devicePath;
    /**
     * Bytes of whole lines read so far from a plain file, so a reconnect to it goes on from there.
     */
    private volatile long readOffset;
    /**
     * The commands the app sent ("zero", "tare", "preTare N"), oldest first.
     */
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    public interface AclasScalerListener {
        void onError(int iErrCode, String szErrMessage);

        void onDisConnected();

        void onConnected();

        void onRcvData(WeightInfoNew weightInfo);

        void onUpdateProcess(int iTotal, int iProcess);
    }

    /**
     * One reading as the scale reports it; toString gives the weight text.
     */
    public static class WeightInfoNew {
        public boolean isStable;
        public boolean isTare;
        public boolean isZeroMode;
        public boolean isOverWeight;
        public double tareWeight;
        private final String weight;

        WeightInfoNew(String weight) {
            this.weight = weight;
        }

        @Override
        public String toString() {
            return weight;
        }
    }

    public class ScaleStatus {
        public int iGravity;
    }

    public AclasScaler(int portType, Context context, AclasScalerListener listener) {
        this.portType = portType;
        this.listener = listener;
    }

    /**
     * Connects on its own thread; the answer comes through the listener. The baud rate is not applied.
     */
    public void AclasConnect(String path, int baudrate, int flag) {
        new Thread(() -> connect(path, 0), TAG).start();
    }

    /**
     * Connects on the calling thread: 0 when the file opened, -1 otherwise. Reading has already
     * started on its own thread when onConnected is called here, so the listener may keep this thread.
     */
    public int AclasConnectWithUsb(String path) {
        return connect(path, 1);
    }

    public void AclasDisconnect() {
        boolean wasOpen;
        synchronized (this) {
            wasOpen = file != null;
            close();
        }
        if (wasOpen) {
            listener.onDisConnected();
        }
    }

    /**
     * True while the file is open; the file reports no gravity zone, so iGravity stays 0.
     */
    public synchronized boolean AclasGetScaleStatus(ScaleStatus status) {
        return file != null;
    }

    /**
     * The device file's name stands for the scale's id.
     */
    public synchronized String AclasReadId() {
        return devicePath == null ? "" : new File(devicePath).getName();
    }

    /**
     * The file does not report a range: 0 (none of the known range codes).
     */
    public int AclasGetRange() {
        return 0;
    }

    public String AclasReadVersion() {
        return "";
    }

    public String AclasSDKVersion() {
        return "stand-in";
    }

    public boolean AclasZero() {
        return command("zero");
    }

    public boolean AclasTare() {
        return command("tare");
    }

    public boolean AclasSetPreTare(int preTare) {
        return command("preTare " + preTare);
    }

    private synchronized boolean command(String name) {
        if (file == null) {
            return false;
        }
        Log.i(TAG, "scale command: " + name);
        commands.add(name);
        return true;
    }

    private int connect(String path, int type) {
        if (type != portType) {
            listener.onError(-2, "not a " + (portType == 1 ? "USB" : "serial") + " port: " + path);
            return -1;
        }
        boolean opened;
        synchronized (this) {
            close();
            opened = open(path);
        }
        if (!opened) {
            listener.onError(-1, "cannot open " + path);
            return -1;
        }
        listener.onConnected();
        return 0;
    }

    /**
     * Opens the file and starts reading it; false when it does not open.
     */
    private boolean open(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        DeviceFile opened;
        try {
            opened = new DeviceFile(f, false);
            file = opened;
            if (!path.equals(devicePath) || readOffset > f.length()) {
                readOffset = 0;
            }
            opened.seek(readOffset);
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + path, e);
            return false;
        }
        devicePath = path;
        opened.startReader(TAG, line -> {
            readOffset = opened.offset;
            onLine(line);
        });
        return true;
    }

    private void close() {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    private void onLine(String line) {
        String[] parts = line.split("\\s+");
        WeightInfoNew info = new WeightInfoNew(parts[0]);
        try {
            // The weight is a number of kilograms, with or without "kg".
            Double.parseDouble(parts[0].endsWith("kg") ? parts[0].substring(0, parts[0].length() - 2) : parts[0]);
            info.isStable = DeviceFile.flag(parts, 1);
            info.isTare = DeviceFile.flag(parts, 2);
            info.isZeroMode = DeviceFile.flag(parts, 3);
            info.isOverWeight = DeviceFile.flag(parts, 4);
            info.tareWeight = parts.length > 5 ? Double.parseDouble(parts[5]) : 0;
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bad scale line (want \"<kg>[kg] [stable] [tare] [zero] [overweight] [tareWeight]\"): " + line);
            return;
        }
        if (bLogFalg) {
            Log.d(TAG, "reading: " + line);
        }
        listener.onRcvData(info);
    }
}
