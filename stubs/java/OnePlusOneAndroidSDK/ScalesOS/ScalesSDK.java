// Stand-in for the YiJiaYi scale SDK (not served by any registry): the scale is the opened file,
// one reading a line, "<net kg> <status>" (status "Stable" or another word such as "Unstable",
// e.g. "1.250 Stable"); Open succeeds only when that file opens.
package OnePlusOneAndroidSDK.ScalesOS;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceFile;

public class ScalesSDK {

    private static final String TAG = "ScalesSDK";

    private static ScalesSDK instance;

    private volatile WeightChangedListener listener;
    private DeviceFile file;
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
        try {
            file = new DeviceFile(device, false);
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + device, e);
            return false;
        }
        file.startReader(TAG, this::onLine);
        return true;
    }

    public synchronized void Close() {
        if (file != null) {
            file.close();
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

    private void onLine(String line) {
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
