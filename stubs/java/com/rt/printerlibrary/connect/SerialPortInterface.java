// Stand-in for the RT printer/scale SDK (not served by any registry): a serial-port connection to
// the scale. Each line of the device file is one frame from the scale; frames ScaleUtils cannot
// read (neither an 11-byte version reply nor a weight) are dropped.
package com.rt.printerlibrary.connect;

import android.util.Log;

import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.utils.ScaleUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import standin.DeviceFile;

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

    @Override
    protected void readFrames(DeviceFile file) throws IOException, InterruptedException {
        file.readLines(this::onFrame);
    }

    private void onFrame(byte[] line) {
        // A frame is a line without its '\r' bytes.
        byte[] frame = new String(line, StandardCharsets.ISO_8859_1).replace("\r", "")
                .getBytes(StandardCharsets.ISO_8859_1);
        if (frame.length == 0) {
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
