/*
 * Smoke test that MainActivity starts under Robolectric and its Flutter channel answers. A known
 * method returns false and an unknown one is reported as not implemented. Both AI platform view
 * factories must be registered on the attached engine, and resources must be wrapped by
 * LanguageWrapResources.
 */
package com.dravivia.posfor.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dravivia.posfor.desktop.language.LanguageWrapResources;

import io.flutter.embedding.android.FlutterView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndChannelAnswers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dart.call needs no listen here; it only needs an engine to handle the channel, and it
        // asserts that one does.
        assertEquals(false, Dart.call("isSupportDoubleScreen", null));
        assertEquals("notImplemented", Dart.call("whatever", null));

        FlutterView flutterView = (FlutterView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        PlatformViewRegistry registry = flutterView.getAttachedFlutterEngine().getPlatformViewsController().getRegistry();
        assertNotNull(registry.getFactory("com.flutter_to_native_ai_view"));
        assertNotNull(registry.getFactory("com.flutter_to_native_ai_rec_setting_textview"));
        assertTrue(activity.getResources() instanceof LanguageWrapResources);
    }
}
