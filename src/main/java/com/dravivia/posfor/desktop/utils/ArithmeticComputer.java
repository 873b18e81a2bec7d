/*
 * Division through BigDecimal with HALF_UP rounding to the given scale, taking either doubles or
 * decimal strings.
 */
package com.dravivia.posfor.desktop.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的算术运算
 */
public class ArithmeticComputer {

    /**
     * 除法，结果四舍五入保留 scale 位小数
     */
    public static double div(double v1, double v2, int scale) {
        // valueOf takes the double's shortest decimal form, so 2.675/1 at scale 2 gives 2.68; a
        // zero divisor throws ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 除法，结果四舍五入保留 scale 位小数，以字符串返回
     */
    public static String div(String v1, String v2, int scale) {
        return new BigDecimal(v1).divide(new BigDecimal(v2), scale, RoundingMode.HALF_UP).toPlainString();
    }
}
