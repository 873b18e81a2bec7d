/*
 * A Resources subclass that answers string and text lookups from the shared LanguagePack when it
 * has an entry for the resource name. Otherwise it uses the normal resources.
 */
package com.dravivia.posfor.desktop.language;

import android.content.res.Resources;

/**
 * Description: 重写Resource，可以尝试在切换语言的时候将资源文件切换成对应的语言
 */
public class LanguageWrapResources extends Resources {

    private static final String TAG = LanguageWrapResources.class.getSimpleName();

    public LanguageWrapResources(Resources resources) {
        // Shares the wrapped object's assets, display metrics and configuration, so all other
        // lookups behave as before.
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    @Override
    public String getString(int id) throws NotFoundException {
        // 根据资源的ID，去拿对应key值的 语言包条目
        String key = getResourceEntryName(id);
        if (LanguagePack.getInstance().getLanguagePack().containsKey(key)) {
            return LanguagePack.getInstance().getLanguagePack().get(key);
        } else {
            return super.getString(id);
        }

    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        String key = getResourceEntryName(id);
        if (LanguagePack.getInstance().getLanguagePack().containsKey(key)) {
            // The pack holds plain strings, so any styling the resource text carried is not
            // returned.
            return LanguagePack.getInstance().getLanguagePack().get(key);
        } else {
            return super.getText(id);
        }
    }
}
