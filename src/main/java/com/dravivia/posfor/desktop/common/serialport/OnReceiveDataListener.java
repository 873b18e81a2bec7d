/*
 * Receives each chunk read from a serial port as a hex string; it is called on the reading thread.
 */
package com.dravivia.posfor.desktop.common.serialport;

/**
 * 到达数据事件监听器
 */
public interface OnReceiveDataListener {
    void onDataReceive(String hexStr);
}
