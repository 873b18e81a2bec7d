/*
 * Runs with the device locale set to Malay, which AppLanguageManager accepts as supported although
 * the app has no Malay texts. It checks how the language chosen from Flutter and a language pack
 * change texts in a native view. scaleStatusShown builds a new settings view through the platform
 * view factory registered with Flutter, so each call reads the texts as they are at that moment.
 * forgetLanguage clears both the saved language and the pack after each test, since both outlive
 * it.
 */
package com.dravivia.posfor.desktop.language;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dravivia.posfor.desktop.Dart;
import com.dravivia.posfor.desktop.MainActivity;
import com.dravivia.posfor.desktop.R;
import com.dravivia.posfor.desktop.utils.AppLanguageManager;

import io.flutter.embedding.android.FlutterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The system language is Malay here: supported, but the app has no Malay texts (its default texts are Chinese). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ms")
public class LanguageTest {

    @After
    public void forgetLanguage() {
        SPUtils.getInstance().remove(AppLanguageManager.KEY_APP_LANGUAGE_SETTING, true);
        LanguagePack.getInstance().getLanguagePack().clear();
    }

    /** Flutter shows the recognition and scale settings view; the text of its scale status. */
    private static String scaleStatusShown(MainActivity activity) {
        // The activity's content root holds the FlutterView as its first child.
        FlutterView flutterView = (FlutterView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Asks the registered factory for a new view with id 1 and no arguments, as Flutter does
        // when it embeds the view.
        View view = flutterView.getAttachedFlutterEngine().getPlatformViewsController().getRegistry()
                .getFactory("com.flutter_to_native_ai_rec_setting_textview").create(activity, 1, null).getView();
        return ((TextView) view.findViewById(R.id.tv_electronic_status)).getText().toString();
    }

    @Test
    public void languageAndPackReachTheSettingsView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There are no Malay texts, so the Chinese default text is shown.
        assertEquals("未连接", scaleStatusShown(activity));
        Dart.call("changeAppLanguage", "en");
        assertEquals("en", AppLanguageManager.getAppSettingLanguage());
        // The new language shows in the next view built, without restarting the activity.
        assertEquals("Not connected", scaleStatusShown(activity));

        Dart.call("setLanguagePack", "{\"electronic_not_conected\":\"Scale offline\"}");
        // A pack entry overrides the text of the chosen language.
        assertEquals("Scale offline", scaleStatusShown(activity));
        Dart.call("setLanguagePack", "{}");
        // An empty pack leaves the earlier entry in place, so packs are merged into the existing
        // one, not swapped in.
        assertEquals("Scale offline", scaleStatusShown(activity));
    }

    @Test
    public void withNothingSavedTheSystemLanguageCounts() {
        // With no saved setting, the supported Malay system language is returned.
        assertEquals("ms", AppLanguageManager.getAppSettingLanguage());
    }

    @Test
    @Config(qualifiers = "fr")
    public void anUnsupportedSystemLanguageGivesZh() {
        // French is not supported, so the language falls back to zh.
        assertEquals("zh", AppLanguageManager.getAppSettingLanguage());
    }
}
