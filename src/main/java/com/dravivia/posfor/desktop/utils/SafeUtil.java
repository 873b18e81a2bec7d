/*
 * Converts boxed numbers, strings and BigDecimal values to primitives or strings, using fixed
 * fallbacks instead of exceptions. For the primitive-style methods, null, empty or unparseable
 * input gives 0, "0", BigDecimal.ZERO or "". The boxed methods toBLong, toObjectDouble and
 * toInteger return null in those cases instead. Parse failures are caught and printed rather than
 * thrown, so a caller can tell a bad string from a real zero only by using a boxed variant.
 */
package com.dravivia.posfor.desktop.utils;

import java.math.BigDecimal;

/**
 * 安全类型转换工具类
 */
public class SafeUtil {

    /**
     * Long转换，禁止Long存在null，转化后返回0
     */
    public static long toLong(Long l) {
        return l == null ? 0 : l;
    }

    public static long toLong(String l) {
        if (StringUtil.isEmpty(l)) {
            return 0;
        }

        try {
            // Surrounding whitespace or a decimal point makes parsing fail, so " 12" and "1.5"
            // both return 0.
            return Long.parseLong(l);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 用于转换后返回值可能需要判别 是否存在null情况
     */
    public static Long toBLong(String l) {
        if (StringUtil.isEmpty(l)) {
            return null;
        }

        try {
            return Long.parseLong(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Double
     */
    public static double toDouble(Double d) {
        return d == null ? 0 : d;
    }

    public static double toDouble(BigDecimal b) {
        return b == null ? 0 : b.doubleValue();
    }

    public static double toDouble(String d) {
        if (StringUtil.isEmpty(d)) {
            return 0;
        }

        try {
            // Unlike the integer parsers, Double.parseDouble ignores surrounding whitespace, so "
            // 1.5 " gives 1.5.
            return Double.parseDouble(d);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Double
     */
    public static Double toObjectDouble(String d) {
        if (StringUtil.isEmpty(d)) {
            return null;
        }

        try {
            return Double.parseDouble(d);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Integer
     */
    public static int toInt(Integer i) {
        return i == null ? 0 : i;
    }

    /**
     * Boolean
     */
    public static boolean toBoolean(Boolean b) {
        return b == null ? false : b;
    }

    /**
     * BigDecimal
     */
    public static BigDecimal toBigDecimal(String d) {
        if (StringUtil.isEmpty(d)) {
            return BigDecimal.ZERO;
        }

        try {
            // Exponent forms such as "1e3" are accepted, but surrounding whitespace is not and
            // leads to ZERO.
            return new BigDecimal(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BigDecimal.ZERO;
    }

    /**
     * String
     */
    public static String toString(BigDecimal b) {
        if (b == null) {
            return "0";
        }

        try {
            // The conversion goes through double, so digits beyond double precision are lost and
            // large values print in exponent form: 10000000 gives "1.0E7".
            return String.valueOf(b.doubleValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * String
     */
    public static String toString(Long b) {
        if (b == null) {
            return "0";
        }

        try {
            return String.valueOf(b.longValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * String
     */
    public static String toString(Integer b) {
        if (b == null) {
            return "0";
        }

        try {
            return String.valueOf(b.intValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * String 转 int
     */
    public static int parseString2Int(String s) {
        if (StringUtil.isEmpty(s)) {
            return 0;
        }

        int r = 0;
        try {
            // Returns the same results as toInt(String) below, except that only
            // NumberFormatException is caught here.
            r = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return r;
    }

    public static int toInt(String s) {
        if (StringUtil.isEmpty(s)) {
            return 0;
        }

        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Integer toInteger(String s) {
        if (StringUtil.isEmpty(s)) {
            return null;
        }

        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * double to int
     */
    public static int double2Int(double s) {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. NaN gives 0, and
        // values outside the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        return (int) s;
    }

    public static String toString(String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }


}
