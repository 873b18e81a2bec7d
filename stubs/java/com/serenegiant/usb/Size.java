// Stand-in for the UVC camera library (not served by any registry): one frame size a camera
// offers, with its frame format type.
package com.serenegiant.usb;

public class Size {

    public final int type;
    public final int width;
    public final int height;

    public Size(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
