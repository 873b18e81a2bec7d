/*
 * Null-tolerant emptiness checks on any CharSequence; text that is only whitespace counts as not
 * empty.
 */
package com.dravivia.posfor.desktop.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * null 或长度为 0 视为空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
