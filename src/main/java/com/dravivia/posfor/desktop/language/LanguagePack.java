/*
 * Holds one process-wide map from string-resource entry names to replacement text, so a language
 * pack can override the app's built-in strings. Callers load a whole pack with add(Map) and adjust
 * single entries with add, update and remove. Strings are read through getString, or through
 * LanguageWrapResources, which reads the live map returned by getLanguagePack.
 */
package com.dravivia.posfor.desktop.language;

import android.content.Context;

import com.dravivia.posfor.desktop.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 语言包 - 单例
 */

public class LanguagePack {

    /**
     * It is volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile LanguagePack instance;
    private Map<String, String> languagePack = new HashMap<>();

    private LanguagePack(){
        
    }

    public static LanguagePack getInstance(){
        if (instance == null) {
            synchronized (LanguagePack.class) {
                if (instance == null) {
                    instance = new LanguagePack();
                }
            }
        }
        return instance;
    }

    public Map<String, String> getLanguagePack() {
        return languagePack;
    }

    /**
     * 添加语言包
     * @param map 语言包
     */
    public void add(Map<String, String> map) {
        // This replaces rather than merges: the old entries are dropped first, so a null or empty
        // map leaves the pack empty.
        languagePack.clear();
        if (null != map && 0 != map.size()) {
            languagePack.putAll(map);
        }
    }

    /**
     * 添加条目
     * @param key "label_name_1"
     * @param value "中文"
     */
    public void add(String key, String value) {
        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
            return;
        }
        // Never overwrites an existing key; update does that.
        if (languagePack.containsKey(key)) {
            return;
        }
        languagePack.put(key, value);
    }

    /**
     * 删除条目
     */
    public void remove(String key) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        if (languagePack.containsKey(key)) {
            languagePack.remove(key);
        }
    }

    /**
     * 更新语言条目
     */
    public void update(String key, String value) {
        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
            return;
        }
        // Only changes keys already present; a missing key is not added.
        if (!languagePack.containsKey(key)) {
            return;
        }
        languagePack.remove(key);
        languagePack.put(key, value);
    }

    /**
     * 获取指定字段
     */
    public String getString(Context context, int resId){
        // The resource's entry name is the key, e.g. R.string.ai_scale_brand_qihua gives
        // "ai_scale_brand_qihua". A pack entry wins, else the built-in string is returned.
        String key = context.getResources().getResourceEntryName(resId);
        String value;
        if (languagePack.containsKey(key)) {
            value = languagePack.get(key);
        } else {
            value = context.getString(resId);
        }
        return value;
    }

}
