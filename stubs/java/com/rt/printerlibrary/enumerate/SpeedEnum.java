// Stand-in for the RT printer/scale SDK (not served by any registry): the TSC print speed in inches per second (SPEED n).
package com.rt.printerlibrary.enumerate;

public enum SpeedEnum {
    SPEED_2(2), SPEED_3(3), SPEED_4(4), SPEED_5(5), SPEED_6(6);

    public final int speed;

    SpeedEnum(int speed) {
        this.speed = speed;
    }
}
