// Stand-in for the android-serialport library (not served by any registry): a serial port is its
// device file, read and written as a file. The baud rate is not applied.
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {

    private RandomAccessFile port;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    public SerialPort(File device, int baudrate) throws IOException {
        if (!device.exists() || !device.canRead() || !device.canWrite()) {
            throw new IOException("cannot open serial port " + device);
        }
        try {
            if (device.isFile()) {
                // A plain file: read from its start, and what is written is appended.
                inputStream = new FileInputStream(device);
                outputStream = new FileOutputStream(device, true);
            } else {
                // A device or FIFO is opened read-write in one go, so a FIFO does not wait for
                // its writer to appear.
                port = new RandomAccessFile(device, "rw");
                inputStream = new FileInputStream(port.getFD());
                outputStream = new FileOutputStream(port.getFD());
            }
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public static Builder newBuilder(String devicePath, int baudrate) {
        return new Builder(new File(devicePath), baudrate);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        closeQuietly(inputStream);
        closeQuietly(outputStream);
        closeQuietly(port);
        inputStream = null;
        outputStream = null;
        port = null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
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
