// Stand-in for the RT printer/scale SDK (not served by any registry): the serial port to connect: its device file (read and written as a file) and baud rate.
package com.rt.printerlibrary.bean;

import java.io.File;

public class SerialPortConfigBean {

    public File file;
    /**
     * Kept for the record; a device file has no baud rate to apply.
     */
    public int baudrate;

    public void setFile(File file) {
        this.file = file;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    @Override
    public String toString() {
        return file + "," + baudrate;
    }
}
