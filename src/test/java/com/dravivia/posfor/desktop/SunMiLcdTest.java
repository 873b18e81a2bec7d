/*
 * Tests the customer LCD digit call on different devices. ShadowBuild sets the manufacturer and
 * model before each activity start, and LcdApi's static shown value and command list record what
 * reached the display; both are cleared after each test. On the D3MINI model digits are shown, and
 * an empty string shows 0.00. On another model the call still answers true, but nothing reaches
 * the LCD.
 */
package com.dravivia.posfor.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sunmi.printerx.api.LcdApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SunMiLcdTest {

    @After
    public void clearLcd() {
        LcdApi.shown = null;
        LcdApi.commands.clear();
    }

    private static void startOn(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void digitsShowOnTheD3MiniLcd() {
        startOn("SUNMI", "D3MINI");
        assertEquals(true, Dart.call("setSunMiLcdDigital", "12.50"));
        assertEquals("12.50", LcdApi.shown);
        Dart.call("setSunMiLcdDigital", "");
        assertEquals("0.00", LcdApi.shown);
    }

    @Test
    public void noOtherDeviceIsAsked() {
        startOn("SUNMI", "T2");
        assertEquals(true, Dart.call("setSunMiLcdDigital", "12.50"));
        assertNull(LcdApi.shown);
        assertTrue(LcdApi.commands.isEmpty());
    }
}
