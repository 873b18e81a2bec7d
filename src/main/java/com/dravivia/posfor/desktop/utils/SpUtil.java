/*
 * Wraps a private SharedPreferences file named "sub_screen_service" and writes and reads values
 * according to their runtime type. init must run once with a Context before put, get or getBool,
 * because all three use the preferences field that init sets. Each put commits synchronously. The
 * string constants at the end are key names for callers.
 */
package com.dravivia.posfor.desktop.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储值的工具类
 */
public class SpUtil {
    /**
     * volatile, so a thread that sees a non-null reference also sees a fully constructed instance
     * under the double-checked locking.
     */
    private static volatile SpUtil singleton;

    /**
     * Null until init runs.
     */
    private SharedPreferences sharedPreferences;

    private SpUtil() {

    }

    public static SpUtil getInstance() {
        if (singleton == null) {
            synchronized (SpUtil.class) {
                if (singleton == null) {
                    singleton = new SpUtil();
                }
            }
        }
        return singleton;

    }

    public void init(Context context) {
        // MODE_PRIVATE limits the file to this app. Calling init again just reassigns the field to
        // the same named file.
        sharedPreferences = context.getSharedPreferences(
                "sub_screen_service", Context.MODE_PRIVATE);
    }

    /**
     * 存，按值的类型选择写入方式，其他类型按字符串存储
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof Boolean) {//判断是否是boolean类型
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is cast to String, so an object such as a Double throws
            // ClassCastException. A null value reaches putString as null.
            editor.putString(key, (String) value);
        }
        // commit blocks until the write finishes, so every put does disk I/O on the calling
        // thread.
        editor.commit();
    }

    /**
     * 取，按默认值的类型选择读取方式，未知类型直接返回默认值
     */
    public Object get(String key, Object defaultObject) {
        // The default's runtime type picks the reader, so it must match how the key was written.
        // SharedPreferences throws ClassCastException when the stored type differs.
        if (defaultObject instanceof Boolean) {//判断是否是boolean类型
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof String) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else {
            // A null or unsupported default, such as a Double, is returned as is without reading
            // storage.
            return defaultObject;
        }
    }

    public boolean getBool(String key, Object defaultObject) {
        // defaultObject must be a non-null Boolean: any other type fails the cast, and null fails
        // unboxing.
        return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
    }

    //是否前排显示
    public static final String showSubScreenUi = "showSubScreenUi";

    //横向显示or竖向显示
    public static final String subScreenUiDirection = "subScreenUiDirection";
    public static final String accessToken = "accessToken";
    public static final String bindShopId = "bindShopId";
    public static final String aiSwitchFlag = "AI_SWITCH_FLAG";

}
