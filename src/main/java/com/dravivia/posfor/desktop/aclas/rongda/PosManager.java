/*
 * Keeps one shared manager for a USB label printer and a serial-port scale, built on the printer
 * library's device and observer classes. The connect methods only start a connection. The library
 * later reports status and received bytes through the two observer callbacks, which forward them
 * to every registered RdPosListener and set the connected flags. Those flags gate the send and
 * disconnect methods, so a write made before a status-1 callback is silently dropped. Printer and
 * scale are told apart only by transport: a USB interface counts as the printer and a serial-port
 * interface as the scale.
 */
package com.dravivia.posfor.desktop.aclas.rongda;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.connect.PosInterface;
import com.rt.printerlibrary.connect.SerialPortInterface;
import com.rt.printerlibrary.connect.UsbInterface;
import com.rt.printerlibrary.factory.connect.SerailPortFactory;
import com.rt.printerlibrary.factory.connect.UsbFactory;
import com.rt.printerlibrary.factory.printer.LabelPrinterFactory;
import com.rt.printerlibrary.factory.printer.ThermalPrinterFactory;
import com.rt.printerlibrary.observer.PosObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.posdevice.RTPosDevice;
import com.dravivia.posfor.desktop.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PosManager implements PosObserver {
    /**
     * Kept in registration order; addPosListener refuses a listener already present, compared with
     * equals.
     */
    private final ArrayList<RdPosListener> listeners = new ArrayList<>();
    private RTPosDevice printerPos;
    private RTPosDevice scalePos;
    private final Context mContext;

    /**
     * Created eagerly when the class loads, so mContext takes whatever App.application holds at
     * that moment.
     */
    private static final PosManager manager = new PosManager();

    /**
     * Only posObserverCallback assigns these flags, so they reflect the last status the library
     * reported.
     */
    private boolean isPrinterConnect = false;
    private boolean isScaleConnect = false;

    private PosManager() {
        mContext = App.application;
        // Clears the library's whole observer list, not the listeners field, before registering
        // this manager; a later call to cleanPosListener removes this manager too and stops all
        // callbacks.
        cleanPosListener();
        PrinterObserverManager.getInstance().add(this);
    }

    public static PosManager getInstance() {
        return manager;
    }

    public boolean isPrinterConnect() {
        return isPrinterConnect;
    }

    public boolean isScaleConnect() {
        return isScaleConnect;
    }

    public void addPosListener(RdPosListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePosListener(RdPosListener listener) {
        listeners.remove(listener);
    }

    public void cleanPosListener() {
        PrinterObserverManager.getInstance().clear();
    }

    /**
     * 发送数据给电子秤
     *
     * @param msg
     */
    public void sendMsgToScale(byte[] msg) {
        if (isScaleConnect && scalePos != null && msg != null) {
            scalePos.writeMsg(msg);
        }
    }

    /**
     * 发送数据给打印机
     *
     * @param msg
     */
    public void sendMsgToPrinter(byte[] msg) {
        if (isPrinterConnect && printerPos != null && msg != null) {
            printerPos.writeMsg(msg);
        }
    }

    /**
     * 断开电子秤连接
     */
    public void disconnectScale() {
        // The flag is not cleared here; it stays set until the library reports status 0.
        if (isScaleConnect && scalePos != null) {
            scalePos.disConnect();
        }
    }

    /**
     * 断开打印机连接
     */
    public void disconnectPrinter() {
        if (isPrinterConnect && printerPos != null) {
            printerPos.disConnect();
        }
    }

    /**
     * 连接标签打印机
     */
    public String connectPrinter() {
        // Drops any current printer connection first, so each call starts over.
        disconnectPrinter();

        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        UsbDevice usbDevice = obtainPrinterDevice(usbManager);
        String packageName = mContext.getApplicationInfo().packageName;

        // The permission reply is broadcast with the package name as its intent action.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                new Intent(packageName), 0);
        UsbConfigBean usbConfigBean = new UsbConfigBean(mContext, usbDevice, mPermissionIntent);
        // With no TSC-type printer-class device attached, the method returns a non-empty message
        // and printerPos keeps its old object.
        if (usbDevice == null) {
            return "未找到打印设备";
        }
        //USB连接
        printerPos = new LabelPrinterFactory().create();
        PosInterface posInterface = new UsbFactory().create();
        posInterface.setConfigObject(usbConfigBean);
        if (printerPos != null) {
            printerPos.setPosInterface(posInterface);
            if (usbManager.hasPermission(usbConfigBean.usbDevice)) {
                try {
                    printerPos.connect(usbConfigBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                usbManager.requestPermission(usbConfigBean.usbDevice, usbConfigBean.pendingIntent);
                // The no-argument Handler binds to the calling thread's Looper, so this must run
                // on a thread that has one. The retry fires after 2000 ms whether or not
                // permission was granted, using whatever printerPos holds by then.
                new Handler().postDelayed(() -> {
                    try {
                        printerPos.connect(usbConfigBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 2 * 1000);
            }
        }
        // An empty string only means an attempt was started; the outcome arrives through
        // posObserverCallback.
        return "";
    }

    /**
     * 连接电子秤
     *
     * @param addr 地址
     */
    public void connectScalePos(String addr, int baudrate) {
        // A scale already reported as connected is kept; otherwise a new device object replaces
        // scalePos.
        if (scalePos != null && isScaleConnect) {
            return;
        }
        //串口连接
        scalePos = new ThermalPrinterFactory().create();
        SerialPortConfigBean serialPortConfigBean = new SerialPortConfigBean();
        serialPortConfigBean.setFile(new File(addr));
        serialPortConfigBean.setBaudrate(baudrate);
        PosInterface posInterface = new SerailPortFactory().create();
        posInterface.setConfigObject(serialPortConfigBean);
        if (scalePos != null) {
            scalePos.setPosInterface(posInterface);
            try {
                scalePos.connect(serialPortConfigBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void posObserverCallback(PosInterface posInterface, int status) {
        // Iterates over a copy, so a listener may add or remove listeners during dispatch.
        // Listeners run before the flags below change, so during a status callback they still see
        // the previous flag values.
        for (RdPosListener listener : new ArrayList<>(listeners)) {
            listener.posStatusCallback(posInterface, status);
        }

        // Status 1 sets and status 0 clears the flag for the matching transport: for example,
        // status 1 from a UsbInterface sets isPrinterConnect to true. Any other status leaves both
        // flags unchanged.
        if (status == 1) {
            if (posInterface instanceof UsbInterface) {
                isPrinterConnect = true;
            } else if (posInterface instanceof SerialPortInterface) {
                isScaleConnect = true;
            }
        } else if (status == 0) {
            if (posInterface instanceof UsbInterface) {
                isPrinterConnect = false;
            } else if (posInterface instanceof SerialPortInterface) {
                isScaleConnect = false;
            }
        }
    }

    @Override
    public void posReadMsgCallback(PosInterface posInterface, byte[] data) {
        for (RdPosListener listener : new ArrayList<>(listeners)) {
            listener.posMsgCallback(posInterface, data);
        }
    }

    private UsbDevice obtainPrinterDevice(UsbManager usbManager) {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        UsbDevice printerDevice = null;
        // HashMap order is unspecified, so when several devices match, which one is picked may
        // vary.
        for (UsbDevice device : deviceList.values()) {
            if (isPrinterDevice(device)) {
                // Only a printer-class device whose product name marks it as TSC is chosen;
                // ESC-type printers are skipped, and null is returned when none matches.
                if (obtainPrinterType(device) == RdConstant.CMD_TYPE_TSC) {
                    printerDevice = device;
                    break;
                }
            }
        }
        return printerDevice;
    }

    /**
     * Unlike obtainPrinterDevice, this lists every printer-class device whatever its command type;
     * the list is empty when none is attached.
     */
    public ArrayList<UsbDevice> getUsbPrinters(UsbManager usbManager) {
        ArrayList<UsbDevice> printerDevices = new ArrayList<>();
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (isPrinterDevice(device)) {
                printerDevices.add(device);
            }
        }
        return printerDevices;
    }

    private boolean isPrinterDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        int count = device.getInterfaceCount();
        if (count == 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            android.hardware.usb.UsbInterface usbInterface = device.getInterface(i);
            // A device counts as a printer if any one of its interfaces has the USB printer class.
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }

    private int obtainPrinterType(UsbDevice device) {
        String productName = device.getProductName();
        if (productName != null) {
            // Exact, case-sensitive match on the product name; any other name, and a null name,
            // yields CMD_TYPE_ESC.
            if (productName.equals("USB Receipt Printer") || productName.equals("Mobile Printer")) {
                return RdConstant.CMD_TYPE_TSC;
            } else {
                return RdConstant.CMD_TYPE_ESC;
            }
        }
        return RdConstant.CMD_TYPE_ESC;
    }
}
