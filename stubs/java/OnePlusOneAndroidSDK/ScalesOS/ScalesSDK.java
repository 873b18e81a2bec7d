// Stand-in for the YiJiaYi scale SDK (not served by any registry): the scale is the opened file,
// one reading a line, "<net kg> <status>" (status "Stable" or another word such as "Unstable",
// e.g. "1.250 Stable"); Open succeeds only when that file opens.
package OnePlusOneAndroidSDK.ScalesOS;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScalesSDK {

    private static final String TAG = "ScalesSDK";

    private static ScalesSDK instance;

    private volatile WeightChangedListener listener;
    private Closeable file;
    private Thread reader;
    /**
     * The commands the app sent ("zero", "tare"), oldest first.
     */
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    public interface WeightChangedListener {
        void onWeightChanged(WeightInfo weightInfo);
    }

    /**
     * The one SDK object; the listener given last gets the readings.
     */
    public static synchronized ScalesSDK getInstance(Context context, WeightChangedListener listener) {
        if (instance == null) {
            instance = new ScalesSDK();
        }
        instance.listener = listener;
        return instance;
    }

    /**
     * Opens the scale's file and starts reading it; false when it does not open.
     */
    public synchronized boolean Open(File device) {
        Close();
        InputStream in;
        try {
            if (device.isFile()) {
                FileInputStream fin = new FileInputStream(device);
                file = fin;
                in = fin;
            } else if (device.exists()) {
                // Read-write, so a FIFO opens without waiting for its writer.
                RandomAccessFile raf = new RandomAccessFile(device, "rw");
                file = raf;
                in = new FileInputStream(raf.getFD());
            } else {
                return false;
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + device, e);
            return false;
        }
        reader = new Thread(() -> readLines(in), TAG);
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    public synchronized void Close() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }

    public void Zero() {
        command("zero");
    }

    public void Tare() {
        command("tare");
    }

    private synchronized void command(String name) {
        Log.i(TAG, "scale command: " + name);
        commands.add(name);
    }

    /**
     * Polls the file (never blocks in read), so Close can stop it; a plain file is followed like tail -f.
     */
    private void readLines(InputStream in) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        try {
            while (!Thread.currentThread().isInterrupted()) {
                if (in.available() <= 0) {
                    Thread.sleep(20);
                    continue;
                }
                int n = in.read(buffer);
                for (int i = 0; i < n; i++) {
                    if (buffer[i] == '\n') {
                        onLine(new String(line.toByteArray(), StandardCharsets.UTF_8).trim());
                        line.reset();
                    } else {
                        line.write(buffer[i]);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "scale file reading stopped: " + e);
        }
    }

    private void onLine(String line) {
        if (line.isEmpty() || Thread.currentThread().isInterrupted()) {
            return;
        }
        String[] parts = line.split("\\s+");
        if (parts.length != 2) {
            Log.w(TAG, "bad scale line (want \"<net kg> <status>\"): " + line);
            return;
        }
        WeightChangedListener current = listener;
        if (current != null) {
            current.onWeightChanged(new WeightInfo(parts[0], parts[1]));
        }
    }
}
