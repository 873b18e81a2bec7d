// Stand-in for the RT printer/scale SDK (not served by any registry): a connection to a device
// that is its device file. A plain file is read from its start (and followed like tail -f) and
// written by appending; a device or FIFO is opened read-write.
package com.rt.printerlibrary.connect;

import android.util.Log;

import com.rt.printerlibrary.observer.PrinterObserverManager;

import java.io.File;
import java.io.IOException;

import standin.DeviceFile;

public abstract class PosInterface {

    private static final String TAG = "PosInterface";
    /**
     * Connected is reported this long after the file opens, from the device's own thread, as a
     * port opened in the background would.
     */
    private static final long CONNECT_DELAY_MS = 100;

    private Object configObject;
    private DeviceFile file;
    private Thread worker;
    private boolean connected;

    public void setConfigObject(Object configObject) {
        this.configObject = configObject;
    }

    public Object getConfigObject() {
        return configObject;
    }

    /**
     * The device file named by the config; throws when the config names none.
     */
    protected abstract File deviceFile() throws IOException;

    /**
     * Reads what the device sends until interrupted; a device that sends nothing returns.
     */
    protected void readFrames(DeviceFile file) throws IOException, InterruptedException {
    }

    /**
     * Opens the device file or throws; status 1 follows from the device's thread.
     */
    public synchronized void connect() throws IOException {
        close();
        File device = deviceFile();
        DeviceFile opened = new DeviceFile(device, true);
        file = opened;
        Log.i(TAG, "opened " + device);
        worker = new Thread(() -> run(opened), getClass().getSimpleName());
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void writeMsg(byte[] msg) {
        if (file == null) {
            Log.w(TAG, "writeMsg: not connected");
            return;
        }
        try {
            file.out.write(msg);
            file.out.flush();
        } catch (IOException e) {
            Log.w(TAG, "writeMsg failed", e);
        }
    }

    /**
     * Closes the device file; status 0 follows when connected had been reported.
     */
    public void disConnect() {
        boolean wasConnected;
        synchronized (this) {
            wasConnected = connected;
            close();
        }
        if (wasConnected) {
            PrinterObserverManager.getInstance().posObserverCallback(this, 0);
        }
    }

    private void run(DeviceFile opened) {
        try {
            Thread.sleep(CONNECT_DELAY_MS);
            synchronized (this) {
                if (worker != Thread.currentThread()) {
                    return;
                }
                connected = true;
            }
            PrinterObserverManager.getInstance().posObserverCallback(this, 1);
            readFrames(opened);
        } catch (InterruptedException e) {
            // Closed.
        } catch (IOException e) {
            synchronized (this) {
                if (worker != Thread.currentThread()) {
                    return;
                }
            }
            Log.w(TAG, "device lost", e);
            disConnect();
        }
    }

    private void close() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        if (file != null) {
            file.close();
            file = null;
        }
        connected = false;
    }
}
