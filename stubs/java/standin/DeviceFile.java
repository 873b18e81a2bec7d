// Shared part of the device stand-ins (not a library): a device is its file. A plain file is read
// from its start (followed like tail -f) and written by appending; a device or FIFO is opened
// read-write.
package standin;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class DeviceFile {

    public final InputStream in;
    /**
     * Null when opened for reading only.
     */
    public final OutputStream out;
    private final RandomAccessFile port;
    private Thread reader;
    /**
     * Where the line last handed on ends (a plain file counts from its start).
     */
    public volatile long offset;

    /**
     * Opens the file, for writing too when write; throws when it does not open.
     */
    public DeviceFile(File f, boolean write) throws IOException {
        if (!f.exists() || !f.canRead() || write && !f.canWrite()) {
            throw new IOException("cannot open " + f);
        }
        // A device or FIFO is opened read-write in one go, so a FIFO does not wait for its other end.
        port = f.isFile() ? null : new RandomAccessFile(f, "rw");
        in = port == null ? new FileInputStream(f) : new FileInputStream(port.getFD());
        try {
            out = !write ? null
                    : port == null ? new FileOutputStream(f, true) : new FileOutputStream(port.getFD());
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }

    /**
     * Opens, to read, the file the system property names; null when it names none or that file
     * does not open.
     */
    public static DeviceFile byProperty(String property) {
        String path = System.getProperty(property);
        try {
            return path == null ? null : new DeviceFile(new File(path), false);
        } catch (IOException e) {
            Log.w("DeviceFile", "cannot open " + path, e);
            return null;
        }
    }

    /**
     * Reading of a plain file goes on from byte at.
     */
    public void seek(long at) throws IOException {
        if (port == null) {
            ((FileInputStream) in).getChannel().position(at);
            offset = at;
        }
    }

    /**
     * Unless one runs, starts a thread that hands each non-empty line, trimmed, to onLine until
     * stopReader or close.
     */
    public synchronized void startReader(String name, Consumer<String> onLine) {
        if (reader != null) {
            return;
        }
        reader = new Thread(() -> {
            try {
                readLines(line -> {
                    String text = new String(line, StandardCharsets.UTF_8).trim();
                    if (!text.isEmpty()) {
                        onLine.accept(text);
                    }
                });
            } catch (IOException | InterruptedException e) {
                Log.i(name, "device file reading stopped: " + e);
            }
        }, name);
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void stopReader() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    /**
     * Hands each line's bytes (without '\n') to onLine until this thread is interrupted. It polls
     * and never blocks in read, so an interrupt stops it.
     */
    public void readLines(Consumer<byte[]> onLine) throws IOException, InterruptedException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        while (!Thread.currentThread().isInterrupted()) {
            if (in.available() <= 0) {
                Thread.sleep(20);
                continue;
            }
            int n = in.read(buffer);
            for (int i = 0; i < n; i++) {
                if (buffer[i] != '\n') {
                    line.write(buffer[i]);
                    continue;
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                offset += line.size() + 1;
                onLine.accept(line.toByteArray());
                line.reset();
            }
        }
    }

    /**
     * The true/false word at index of a reading line split into words; false when the line is shorter.
     */
    public static boolean flag(String[] parts, int index) {
        if (parts.length <= index) {
            return false;
        }
        if (!"true".equals(parts[index]) && !"false".equals(parts[index])) {
            throw new IllegalArgumentException(parts[index]);
        }
        return "true".equals(parts[index]);
    }

    public synchronized void close() {
        stopReader();
        closeQuietly(in);
        closeQuietly(out);
        closeQuietly(port);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
