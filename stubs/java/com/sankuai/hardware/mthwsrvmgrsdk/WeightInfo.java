// Stand-in for the MeiTuan hardware service SDK (not served by any registry): one scale reading.
package com.sankuai.hardware.mthwsrvmgrsdk;

public class WeightInfo {

    private final float netWeight;
    private final boolean stable;

    WeightInfo(float netWeight, boolean stable) {
        this.netWeight = netWeight;
        this.stable = stable;
    }

    /**
     * Net weight in kilograms.
     */
    public float getNetWeight() {
        return netWeight;
    }

    public boolean isStable() {
        return stable;
    }
}
