package com.dravivia.posfor.desktop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndChannelAnswers() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(false, Dart.call("isSupportDoubleScreen", null));
        assertEquals("notImplemented", Dart.call("whatever", null));
    }
}
