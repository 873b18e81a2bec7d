// Stand-in for the SunMi scale SDK (not served by any registry): the reading callback.
package com.sunmi.scalelibrary;

public interface ScaleResult {

    /**
     * weightValue in grams.
     */
    void getResult(int weightValue, int unit, boolean isStable);

    void getStatus(boolean isLightWeight, boolean overload, boolean hasError, boolean calibrate);
}
