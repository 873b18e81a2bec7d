/*
 * Rounds Double values to a fixed number of decimals through BigDecimal and returns either a
 * string or a Double. Each method builds the BigDecimal from Double.toString rather than from the
 * binary value. Because of that, 2.675 rounds with HALF_UP to 2.68, not the 2.67 that the exact
 * binary value would give.
 */
package com.dravivia.posfor.desktop.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalValueUtil {

    /**
     * 保留两位小数
     */
    public static String keepTwoDecimal(Double value) {
        if(value == null) return null;
        BigDecimal decimal = new BigDecimal(value.toString());
        return decimal.setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * 保留两位小数
     * 若输入值为null, 则取默认值defaultValue
     */
    public static String keepTwoDecimal(Double value, double defaultValue) {
        // A null value is replaced before the conversion, so null with default 0 gives "0.00".
        if(value == null) value = defaultValue;
        BigDecimal decimal = new BigDecimal(value.toString());
        return decimal.setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * 保留任意位小数
     */
    public static String keepDecimal(Double value, int digit) {
        if(value == null) return null;
        BigDecimal decimal = new BigDecimal(value.toString());
        return decimal.setScale(digit, RoundingMode.HALF_UP).toString();
    }

    /**
     * 保留任意位小数
     */
    public static Double keepDecimalValue(Double value, int digit, RoundingMode roundingMode) {
        if(value == null) return null;
        BigDecimal decimal = new BigDecimal(value.toString());
        // Converting back to double drops trailing zeros: 1.5 with digit 2 returns 1.5, not 1.50.
        return decimal.setScale(digit, roundingMode).doubleValue();
    }

    /**
     * 保留任意位小数
     */
    public static String keepDecimalString(Double value, int digit, RoundingMode roundingMode) {
        if(value == null) return null;
        BigDecimal decimal = new BigDecimal(value.toString());
        return decimal.setScale(digit, roundingMode).toString();
    }
}
