/*
 * Reads and writes the SharedPreferences file named FlutterSharedPreferences and adds the
 * "flutter." prefix to every key. init must be called with a context before any put or get,
 * because sharedPreferences stays null until then. put chooses the typed editor method from the
 * runtime class of the value and commits it. get chooses the typed getter from the class of the
 * default value.
 */
package com.dravivia.posfor.desktop.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 此工具是为解决本地WebServer模块的Flutter页面的数据持久化的获取问题
 *      1. Flutter数据持久化存取借助第三方插件sharedPreferences
 *      2. 全局SP存储工具SPUtils的key值在加上前缀“flutter.”后，则需要用sharedPreferences插件来获取数据
 */
public class FlutterSpUtil {

    //指定单例对象
    private volatile static FlutterSpUtil singleton;
    //设置sharedPreferences对象
    private SharedPreferences sharedPreferences;

    private FlutterSpUtil() {}

    // 获取实例：
    public static FlutterSpUtil getInstance() {
        if (singleton == null) {
            synchronized (FlutterSpUtil.class) {
                if (singleton == null) {
                    singleton = new FlutterSpUtil();
                }
            }
        }
        return singleton;
    }

    // 初始化：
    public void init(Context context){
        sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    // 在所有保存的key值前面加上"flutter."再保存数据：
    public void put(String key, Object object) {
        // Example: put("token", "x") stores the value under "flutter.token". Any value that is not
        // a Boolean, Float, Integer or Long is cast to String, so a Double or another object type
        // throws ClassCastException.
        key = "flutter." + key;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, (String) object);
        }
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    // 在所有保存的key值前面加上"flutter."再取出数据：
    public Object get(String key, Object defaultObject) {
        key = "flutter." + key;
        // The type comes from the default value, so a default whose type differs from the stored
        // value makes the typed getter throw ClassCastException. A null default or an unsupported
        // type returns the default without reading the preferences.
        if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof String) {
            return sharedPreferences.getString(key, (String) defaultObject);
        }
        return defaultObject;
    }


    /**
     * 获取boolean类型数据
     */
    public boolean getBool(String key, Object defaultObject) {
        key = "flutter." + key;
        // A null defaultObject fails with NullPointerException when unboxed, and a non-Boolean
        // default fails with ClassCastException.
        return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
    }

    /**
     * 获取string类型数据
     */
    public String getString(String key, String defaultValue) {
        key = "flutter." + key;
        return sharedPreferences.getString(key, defaultValue);
    }

}
