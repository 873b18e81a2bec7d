// Stand-in for the RT printer/scale SDK (not served by any registry): a point on the label, in dots.
package com.rt.printerlibrary.bean;

public class Position {

    public final int x;
    public final int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
