// Stand-in for the SunMi printer SDK (not served by any registry): one default printer whose only
// part is its customer LCD.
package com.sunmi.printerx;

import android.content.Context;
import android.util.Log;

import com.sunmi.printerx.api.LcdApi;

import java.util.Collections;
import java.util.List;

public class PrinterSdk {

    private static final String TAG = "SunMiPrinterSdk";
    private static final PrinterSdk INSTANCE = new PrinterSdk();

    private Printer printer;

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }

    public static class Printer {

        private final LcdApi lcdApi = new LcdApi();

        public LcdApi lcdApi() {
            return lcdApi;
        }
    }

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Answers the default printer, then the list of printers (just that one).
     */
    public void getPrinter(Context context, PrinterListen listen) throws SdkException {
        Printer current;
        synchronized (this) {
            if (printer == null) {
                printer = new Printer();
            }
            current = printer;
        }
        Log.i(TAG, "getPrinter: default printer");
        listen.onDefPrinter(current);
        listen.onPrinters(Collections.singletonList(current));
    }

    public synchronized void destroy() {
        Log.i(TAG, "destroy");
        printer = null;
    }
}
