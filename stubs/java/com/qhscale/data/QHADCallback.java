// Stand-in for the QiHua scale SDK's callback (not served by any registry).
package com.qhscale.data;

public interface QHADCallback {

    void onWeightUpdate(WeightV2 weight, boolean isStable, boolean zero, boolean isOverLoad);

    void onCalibrationSwitchEvent();
}
