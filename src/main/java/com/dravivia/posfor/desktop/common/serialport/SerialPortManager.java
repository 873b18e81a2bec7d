/*
 * Keeps at most one serial port open at a time, and every open first closes the previous port.
 * open starts a SerialReadThread that forwards incoming data to the stored listener and keeps the
 * port's output stream for sending. openWrite opens a port for sending only, with no reader. All
 * send methods write to the current output stream. The listener is stored on the manager so that
 * readers created by later opens receive it too.
 */
package com.dravivia.posfor.desktop.common.serialport;

import android.serialport.SerialPort;

import com.licheedev.hwutils.ByteUtil;
import com.dravivia.posfor.desktop.utils.ExceptionUtil;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SharedCacheUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPortManager {

    private static final String TAG = "SerialPortManager";

    private SerialPort mSerialPort;

    private OutputStream mOutputStream;

    private SerialReadThread mReadThread;

    private OnReceiveDataListener onReceiveDataListener;


    public SerialPort open(Device device) {
        return open(device.getPath(), device.getBaudrate());
    }

    /**
     * 打开串口
     *
     * @param devicePath 串口地址
     * @param baudrate   波特率
     */
    public SerialPort open(String devicePath, String baudrate) {
        // Reopening closes the reader, the output stream and the port before the new port is
        // created.
        if (mSerialPort != null) {
            close();
        }
        SerialPort serialPort = null;
        try {
            File device = new File(devicePath);
            /* Open the serialport */
            int baudrateInt = Integer.parseInt(baudrate);
            serialPort = new SerialPort(device, baudrateInt);
            mSerialPort = serialPort;

            mReadThread = new SerialReadThread(mSerialPort.getInputStream());
            // The listener is attached before start(), so a listener set earlier also receives the
            // very first chunk.
            mReadThread.setOnReceiveDataListener(this.onReceiveDataListener);
            mReadThread.start();

            mOutputStream = mSerialPort.getOutputStream();
        } catch (Throwable e) {
            ExceptionUtil.printExceptionMessage("打开串口失败", e);
            this.close();
            serialPort = null;
        }
        return serialPort;
    }

    /**
     * 打开串口
     */
    public boolean openHidTransfer() {
        // No configured path returns false and leaves the current port as it is. Otherwise the
        // port is opened for writing at a fixed 9600 baud.
        String namePath = SharedCacheUtil.getInstance().getSerialHidTransferPath();
        if (namePath == null) {
            return false;
        }
        return openWrite(namePath, 9600) != null;
    }

    /**
     * 打开串口
     *
     * @param devicePath 串口地址
     * @param baudrate   波特率
     */
    public SerialPort openWrite(String devicePath, int baudrate) {
        // No read thread is started on this path, so the receive listener is never called for a
        // port opened here.
        if (mSerialPort != null) {
            close();
        }
        SerialPort serialPort = null;
        try {
            serialPort = SerialPort.newBuilder(devicePath, baudrate).build();
            mSerialPort = serialPort;
            mOutputStream = mSerialPort.getOutputStream();
        } catch (Throwable e) {
            ExceptionUtil.printExceptionMessage("打开串口失败", e);
            this.close();
            serialPort = null;
        }
        return serialPort;
    }

    /**
     * Teardown runs in order: the reader, then the output stream, then the port. Only the
     * mSerialPort reference is reset to null, and with nothing open the call does nothing.
     */
    public void close() {
        if (mReadThread != null) {
            mReadThread.close();
        }

        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
    }

    /**
     * 发送文本（以"\r\n"结尾）
     */
    public boolean sendText(String text) {
        // The text is encoded with the platform default charset. Any failure, including having no
        // open port, is logged and gives false.
        boolean result = true;
        try {
            sendData((text + "\r\n").getBytes());
        } catch (Throwable e) {
            result = false;
            ExceptionUtil.printExceptionMessage("发送text: " + text + ", 失败", e);
        }
        return result;
    }

    /**
     * 发送数据
     */
    public void sendData(byte[] data) throws Exception {
        // Throws if no port was ever opened, since mOutputStream is then null.
        mOutputStream.write(data);
    }

    /**
     * 发送命令
     */
    public void sendCommand(String hexCommand) {
        MLog.e(TAG, "发送命令：" + hexCommand);
        // The hex conversion runs outside the try, so a malformed command string throws to the
        // caller. Write failures below are only logged.
        byte[] bytes = ByteUtil.hexStr2bytes(hexCommand);
        try {
            sendData(bytes);
        } catch (Exception e) {
            ExceptionUtil.printExceptionMessage("发送命令: " + hexCommand + ", 失败", e);
        }
    }

    /**
     * 设置接收数据监听器
     */
    public void setOnReceiveDataListener(OnReceiveDataListener onReceiveDataListener) {
        // The listener is stored for readers created later and is also applied at once to the
        // reader running now.
        this.onReceiveDataListener = onReceiveDataListener;

        if (mReadThread != null) {
            mReadThread.setOnReceiveDataListener(onReceiveDataListener);
        }
    }
}
