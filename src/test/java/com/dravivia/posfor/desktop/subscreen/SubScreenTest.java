/*
 * Drives the second display through Flutter calls. MainActivity starts AdScreenService, the test
 * has Android create it, and the service shows a SecondDisplay dialog on an added display. That
 * display's Flutter side gets pushes recorded under Dart.SUB. StartedServicesRun reports started
 * services as running, so isSubScreenServiceRunning can answer true. A display exists only when a
 * test adds one through ShadowDisplayManager, and overlay permission is set through
 * ShadowSettings; without either, no dialog appears. Values saved from the main screen are read
 * back over the second display's channel. Each test ends by destroying the
 * FlutterSubScreenProvider singleton, so no dialog carries over to the next test.
 */
package com.dravivia.posfor.desktop.subscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.Display;
import android.view.WindowManagerGlobal;

import com.dravivia.posfor.desktop.Dart;
import com.dravivia.posfor.desktop.MainActivity;
import com.dravivia.posfor.desktop.service.AdScreenService;
import com.dravivia.posfor.desktop.service.FlutterSubScreenProvider;
import com.dravivia.posfor.desktop.service.SecondDisplay;
import com.dravivia.posfor.desktop.utils.SpUtil;

import dartside.DartSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SubScreenTest.StartedServicesRun.class, DartSide.HostProcess.class})
public class SubScreenTest {

    /** As on Android, a service the app started is listed as running (Robolectric only records the start). */
    @Implements(ActivityManager.class)
    public static class StartedServicesRun extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            // Builds one RunningServiceInfo per started intent, with only its component set.
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            // Each recorded start is listed, so a service started twice appears twice.
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = intent.getComponent();
                running.add(info);
            }
            return running;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dismissSecondDisplay() {
        // FlutterSubScreenProvider is a singleton, so it is destroyed after each test to keep a
        // dialog or its state from reaching the next test.
        FlutterSubScreenProvider.getInstance().onDestroy();
    }

    private MainActivity start(boolean secondDisplay, boolean overlay) {
        if (secondDisplay) {
            // An empty qualifier string adds a display with default settings next to the default
            // display.
            ShadowDisplayManager.addDisplay("");
        }
        ShadowSettings.setCanDrawOverlays(overlay);
        // Dart starts recording before the activity is built, so pushes made during start-up are
        // kept.
        Dart.listen();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Android creates the service the app started. */
    private void androidCreatesService() {
        // The recorded intent must name AdScreenService; creating the service from it runs the
        // service's start-up code.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(AdScreenService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AdScreenService.class, started).create();
    }

    private SecondDisplay startSecondDisplay() {
        start(true, true);
        assertEquals(true, Dart.call("startSubScreenService", null));
        androidCreatesService();
        // Creating the service shows the dialog, so the latest dialog is the SecondDisplay.
        return (SecondDisplay) ShadowDialog.getLatestDialog();
    }

    /** Boot: the receiver's thread starts the service (Android creates it), then hands its check to the main thread. */
    private void boot() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each poll waits at most 500 × 10 ms = 5 s: first for the start to be recorded, then for
        // work to be posted to the main looper. main.idle runs that work.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        main.idle();
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedService() == null; i++) {
            Thread.sleep(10);
        }
        androidCreatesService();
        // isIdle stays true until the receiver's thread posts its check to the main looper.
        for (int i = 0; i < 500 && main.isIdle(); i++) {
            Thread.sleep(10);
        }
        main.idle();
    }

    private static List<String> pushedToSecondDisplay() {
        // Keeps only the pushes on the second display's channel.
        return Dart.pushed.stream().filter(p -> p.startsWith(Dart.SUB)).collect(Collectors.toList());
    }

    @Test
    public void flutterControlsTheSecondDisplay() {
        MainActivity main = start(true, true);
        assertEquals(true, Dart.call("isSupportDoubleScreen", null));
        assertEquals(true, Dart.call("checkPresentationPermission", null));
        assertEquals(true, Dart.call("startSubScreenService", null));
        assertEquals(true, Dart.call("isSubScreenServiceRunning", null));
        androidCreatesService();

        SecondDisplay shown = (SecondDisplay) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The dialog sits on the added display, not on the default one.
        assertNotEquals(Display.DEFAULT_DISPLAY, shown.getDisplay().getDisplayId());
        // The second display's Flutter side starts at the adScreenApp route.
        assertTrue(Dart.pushed.contains("flutter/navigation setInitialRoute adScreenApp"));
        Dart.call("dismissSubScreen", null);
        assertFalse(shown.isShowing());
        Dart.call("showSubScreen", null);
        assertTrue(shown.isShowing());
        // The second display's process ends with its window; the main screen goes on.
        Dart.call("stopSubScreenService", null);
        // Stopping the service removes the dialog's window from the window manager, not just hides
        // it.
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(shown.getWindow().getDecorView()));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(main.isFinishing());
        // Stopping the service leaves double-screen support as it was.
        assertEquals(true, Dart.call("isSupportDoubleScreen", null));
    }

    @Test
    public void businessDataReachesTheSecondDisplay() {
        startSecondDisplay();
        Dart.call("saveShopId", "S-17");
        Dart.call("dispatchBusinessMessageToSubScreen", "{\"total\":12.5}");
        Dart.call("saveAccessToken", "T-1");
        Dart.call("setSubScreenDirection", "1");
        Dart.call("saveShowSubScreenStatus", false);

        // A code 903 message comes before the dispatched business message. None of the other calls
        // here pushes anything to the second display.
        assertEquals(Arrays.asList(Dart.SUB + " dispatchMessage {\"code\":903}",
                Dart.SUB + " dispatchMessage {\"total\":12.5}"), pushedToSecondDisplay());
        assertEquals("S-17", Dart.call(Dart.SUB, "getCurrentShopId", null));
        assertEquals("T-1", Dart.call(Dart.SUB, "getAccessToken", null));
        // The direction, saved as the string "1", reads back as the int 1.
        assertEquals(1, Dart.call(Dart.SUB, "subScreenUiDirection", null));
        // The video URL comes back unchanged.
        assertEquals("http://cdn/ad.mp4", Dart.call(Dart.SUB, "getVideoProxyUrl",
                Collections.singletonMap("url", "http://cdn/ad.mp4")));
        // A Boolean false is saved and read back as false.
        assertEquals(false, Dart.call("getShowSubScreenStatus", null));
    }

    @Test
    public void bootStartsTheServiceAndShowsTheSecondDisplay() throws InterruptedException {
        // Both the added display and the overlay permission are set before boot, and boot needs
        // both to show anything.
        ShadowDisplayManager.addDisplay("");
        ShadowSettings.setCanDrawOverlays(true);
        // hidden last time: the service does not show it, the boot receiver does
        SpUtil.getInstance().put("showSubScreenUi", false);
        boot();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SecondDisplay);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oneDisplayShowsNothing() {
        start(false, true);
        // With one display, double screen is reported as unsupported, yet the service still
        // starts. Showing the screen and dispatching a message then do nothing.
        assertEquals(false, Dart.call("isSupportDoubleScreen", null));
        assertEquals(true, Dart.call("startSubScreenService", null));
        androidCreatesService();
        Dart.call("showSubScreen", null);
        Dart.call("dispatchBusinessMessageToSubScreen", "{\"total\":1}");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(pushedToSecondDisplay().isEmpty());
    }

    @Test
    public void withoutOverlayPermissionNothingShows() throws InterruptedException {
        ShadowDisplayManager.addDisplay("");
        // Without overlay permission, boot shows no dialog.
        boot();
        assertNull(ShadowDialog.getLatestDialog());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The permission check reports false, and showSubScreen then shows nothing either.
        assertEquals(false, Dart.call("checkPresentationPermission", null));
        Dart.call("showSubScreen", null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nothingSavedYetAndANonBooleanStatusIsIgnored() {
        assertNotNull(startSecondDisplay());
        // With nothing saved, the show status is true, the shop id and token are empty strings,
        // and the direction is 0.
        assertEquals(true, Dart.call("getShowSubScreenStatus", null));
        assertEquals("", Dart.call(Dart.SUB, "getCurrentShopId", null));
        assertEquals("", Dart.call(Dart.SUB, "getAccessToken", null));
        assertEquals(0, Dart.call(Dart.SUB, "subScreenUiDirection", null));
        // The string "false" is not a Boolean, so it is ignored and the status stays true.
        Dart.call("saveShowSubScreenStatus", "false");
        assertEquals(true, Dart.call("getShowSubScreenStatus", null));
    }
}
