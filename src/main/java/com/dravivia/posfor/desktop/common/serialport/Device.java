/*
 * Immutable pair of a serial port path and a baud rate, both kept as strings exactly as given.
 */
package com.dravivia.posfor.desktop.common.serialport;

/**
 * 串口设备：地址与波特率
 */
public class Device {

    private final String path;
    private final String baudrate;

    public Device(String path, String baudrate) {
        this.path = path;
        this.baudrate = baudrate;
    }

    public String getPath() {
        return path;
    }

    public String getBaudrate() {
        return baudrate;
    }
}
