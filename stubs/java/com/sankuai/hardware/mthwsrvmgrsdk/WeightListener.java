// Stand-in for the MeiTuan hardware service SDK (not served by any registry): weight callback.
package com.sankuai.hardware.mthwsrvmgrsdk;

public interface WeightListener {

    void onWeightChange(WeightInfo weightInfo);
}
