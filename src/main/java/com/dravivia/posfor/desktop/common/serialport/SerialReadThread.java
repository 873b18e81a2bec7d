/*
 * Reads a serial input stream on its own thread by polling. When bytes are available it reads up
 * to 1024 of them, converts that chunk to a hex string and passes it to the listener. When nothing
 * is available it sleeps 1 ms. The loop ends on interrupt or on the first IOException.
 */
package com.dravivia.posfor.desktop.common.serialport;

import android.os.SystemClock;

import com.licheedev.hwutils.ByteUtil;
import com.dravivia.posfor.desktop.utils.ExceptionUtil;
import com.dravivia.posfor.desktop.utils.MLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SerialReadThread extends Thread {

    private static final String TAG = "SerialReadThread";

    private OnReceiveDataListener onReceiveDataListener;
    private BufferedInputStream mInputStream;

    public SerialReadThread(InputStream is) {
        mInputStream = new BufferedInputStream(is);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        int size;
        MLog.e(TAG, "开始读线程");
        //只要线程没有被中断，且串口没有出错，就一直读取
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Checking available() before reading keeps read() from blocking, so the interrupt
                // check at the loop head runs about every millisecond.
                if (mInputStream.available() > 0) {
                    size = mInputStream.read(buffer);
                    if (size > 0) {
                        // Chunks follow the read boundaries, so one device message can arrive
                        // split across several callbacks, or merged with the next message.
                        onDataReceive(buffer, size);
                    }
                } else {
                    SystemClock.sleep(1);
                }
            } catch (IOException e) {
                // The device failed or went away: reading ends instead of retrying at once forever.
                ExceptionUtil.printExceptionMessage("读串口线程读数据发生异常", e);
                break;
            }
        }
        MLog.e(TAG, "结束读线程");
    }

    private void onDataReceive(byte[] buffer, int n) {
        // The buffer is reused on every pass, so only its first n bytes belong to this chunk.
        String hexStr = ByteUtil.bytes2HexStr(buffer, 0, n);
        if (onReceiveDataListener != null) {
            onReceiveDataListener.onDataReceive(hexStr);
        }
    }


    public void close() {
        try {
            mInputStream.close();
        } catch (IOException e) {
            ExceptionUtil.printExceptionMessage("停止读线程发生异常", e);
        } finally {
            // The interrupt is in finally, so the loop's flag is set even when closing the stream
            // throws; the next loop check then ends the thread.
            super.interrupt();
        }
    }

    public void setOnReceiveDataListener(OnReceiveDataListener onReceiveDataListener) {
        this.onReceiveDataListener = onReceiveDataListener;
    }
}
