// Stand-in for the RT printer/scale SDK (not served by any registry): a serial-port connection to
// the scale. Each line of the device file is one frame from the scale; frames ScaleUtils cannot
// read (neither an 11-byte version reply nor a weight) are dropped.
package com.rt.printerlibrary.connect;

import android.util.Log;

import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.utils.ScaleUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SerialPortInterface extends PosInterface {

    private static final String TAG = "SerialPortInterface";

    @Override
    protected File deviceFile() throws IOException {
        Object config = getConfigObject();
        if (!(config instanceof SerialPortConfigBean) || ((SerialPortConfigBean) config).file == null) {
            throw new IOException("no serial port file configured");
        }
        return ((SerialPortConfigBean) config).file;
    }

    /**
     * Polls the file (never blocks in read), so disConnect can stop it.
     */
    @Override
    protected void readFrames(InputStream in) throws IOException, InterruptedException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        while (!Thread.currentThread().isInterrupted()) {
            if (in.available() <= 0) {
                Thread.sleep(20);
                continue;
            }
            int n = in.read(buffer);
            for (int i = 0; i < n; i++) {
                if (buffer[i] == '\n') {
                    onFrame(line.toByteArray());
                    line.reset();
                } else if (buffer[i] != '\r') {
                    line.write(buffer[i]);
                }
            }
        }
    }

    private void onFrame(byte[] frame) {
        if (frame.length == 0 || Thread.currentThread().isInterrupted()) {
            return;
        }
        if (frame.length != 11 && ScaleUtils.getInstance().parseWeight(frame) == null) {
            Log.w(TAG, "dropped scale frame (want \"stable=0|1 overload=0|1 plus=0|1 weight=N dots=N\""
                    + " or an 11-byte version): " + new String(frame, StandardCharsets.US_ASCII));
            return;
        }
        PrinterObserverManager.getInstance().posReadMsgCallback(this, frame);
    }
}
