// Stand-in for the RT printer/scale SDK (not served by any registry): page settings: ESC/POS alignment, TSC label size, gap, black mark, direction and speed.
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.LableSizeBean;
import com.rt.printerlibrary.enumerate.PrintDirection;
import com.rt.printerlibrary.enumerate.SpeedEnum;

/**
 * Unset label values (null or -1) are left out of the TSC commands.
 */
public class CommonSetting {

    public int align = 0;
    public LableSizeBean lableSizeBean;
    public int labelGap = -1;
    public int blackMarkOffset = -1;
    public PrintDirection printDirection;
    public SpeedEnum speedEnum;

    public void setAlign(int align) {
        this.align = align;
    }

    public void setLableSizeBean(LableSizeBean lableSizeBean) {
        this.lableSizeBean = lableSizeBean;
    }

    public void setLabelGap(int labelGap) {
        this.labelGap = labelGap;
    }

    /**
     * Switches the label to black-mark sensing with this offset (mm) instead of a gap.
     */
    public void setBlackMarkSwitch(int offsetInMM) {
        this.blackMarkOffset = offsetInMM;
    }

    public void setPrintDirection(PrintDirection printDirection) {
        this.printDirection = printDirection;
    }

    public void setSpeedEnum(SpeedEnum speedEnum) {
        this.speedEnum = speedEnum;
    }
}
