// Stand-in for the android-serialport library (not served by any registry): a serial port is its
// device file, read and written as a file. The baud rate is not applied.
package android.serialport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.DeviceFile;

public class SerialPort {

    private final DeviceFile file;

    public SerialPort(File device, int baudrate) throws IOException {
        file = new DeviceFile(device, true);
    }

    public static Builder newBuilder(String devicePath, int baudrate) {
        return new Builder(new File(devicePath), baudrate);
    }

    public InputStream getInputStream() {
        return file.in;
    }

    public OutputStream getOutputStream() {
        return file.out;
    }

    public void close() {
        file.close();
    }

    public static class Builder {

        private final File device;
        private final int baudrate;

        private Builder(File device, int baudrate) {
            this.device = device;
            this.baudrate = baudrate;
        }

        public SerialPort build() throws IOException {
            return new SerialPort(device, baudrate);
        }
    }
}
