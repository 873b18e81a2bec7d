/*
 * Works out the app's display language from a saved preference, the device locale or a fallback,
 * and applies a language code to a context's resources. getAppSettingLanguage reads the code that
 * saveAppLanguageSetting stored through SPUtils. If nothing is stored, it accepts the system
 * language only when that language is in LANGUAGES, and otherwise uses the first entry.
 * switchLanguage does not save anything, so a caller that wants the choice to persist must also
 * call saveAppLanguageSetting.
 */
package com.dravivia.posfor.desktop.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.SPUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * App当前文字语言管理工具
 */
public class AppLanguageManager {
    private static final String TAG = "AppLanguageManager";
    public static final String KEY_APP_LANGUAGE_SETTING = "KEY_APP_LANGUAGE_SETTING";
    /**
     * Order matters here: index 0, "zh", is the fallback that getAppSettingLanguage uses.
     */
    public static final List<String> LANGUAGES = Arrays.asList(new String[]{"zh", "en", "ms"});

    public static String getAppSettingLanguageWithCache(){
        return SPUtils.getInstance().getString(KEY_APP_LANGUAGE_SETTING, null);
    }

    /**
     * 保存APP设置的语言
     * @param languageCode 语言代码
     */
    public static void saveAppLanguageSetting(String languageCode){
        // The third argument makes SPUtils commit synchronously, so the value is written before
        // this returns.
        SPUtils.getInstance().put(KEY_APP_LANGUAGE_SETTING, languageCode, true);
    }

    /**
     * 全局统一规则---获取APP设置语言
     *
     * @return 语言代码：zh / en / ms
     */
    public static String getAppSettingLanguage() {
        String appSettingLanguage = getAppSettingLanguageWithCache();
        if(StringUtil.isEmpty(appSettingLanguage)){
            // 判断系统语言，与预设的三个语言：中、英、马 对比，
            // 如果对比符合则采用系统设置语言，否则采用默认中文；
            String systemLanguage = getSystemLanguage();
            // Example: a device set to French gives "fr", which is not in the list, so the value
            // stays empty and the fallback below picks "zh".
            if(LANGUAGES.contains(systemLanguage)){
                appSettingLanguage = systemLanguage;
            }
        }
        if(StringUtil.isEmpty(appSettingLanguage)){
            appSettingLanguage = LANGUAGES.get(0);
        }
        return appSettingLanguage;
    }

    /**
     * 获取系统语言
     * @return 系统语言代码
     */
    public static String getSystemLanguage(){
        Locale systemLocal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleList.getDefault().get(0)
                : Locale.getDefault();

        return systemLocal.getLanguage();
    }

    public static Locale getSystemLanguageLocale(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleList.getDefault().get(0)
                : Locale.getDefault();
    }

    /**
     * 切换语言
     * @param language 语言代码
     */
    public static void switchLanguage(Context context, String language) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        // On N and later the context that createConfigurationContext returns is not kept, so the
        // visible change comes from updateConfiguration below, which changes this Resources object
        // in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(new Locale(language));
            context.createConfigurationContext(conf);
        } else {
            conf.locale = new Locale(language);
        }

        resources.updateConfiguration(conf, dm);
    }

}
