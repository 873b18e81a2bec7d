// Stand-in for the QiHua scale SDK's weight reading (not served by any registry).
package com.qhscale.data;

import java.math.BigDecimal;

public class WeightV2 {

    private final BigDecimal weight;

    public WeightV2(BigDecimal weight) {
        this.weight = weight;
    }

    /**
     * Net weight in kilograms.
     */
    public BigDecimal getWeight() {
        return weight;
    }
}
