/*
 * Drives the native settings view that Flutter embeds, and the camera settings activity it opens,
 * under Robolectric. Each test checks what taps and drop-down picks save through SPUtils and
 * SharedCacheUtil, what they show and what they start. Activities are built through start, which
 * records each controller newest first so tearDown can pause, stop and destroy them in that order.
 * Shared preferences are cleared before and after each test, so no saved choice carries over to
 * the next one. The helpers pick and items open a PullDownCheckView's popup, lay out its list at a
 * fixed size so rows exist, and match rows by their tv_name text. await polls while pool threads
 * work, and attachUsbCamera registers a video-class device with Robolectric's UsbManager shadow.
 */
package com.dravivia.posfor.desktop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.dravivia.posfor.desktop.AiService;
import com.dravivia.posfor.desktop.Dart;
import com.dravivia.posfor.desktop.MainActivity;
import com.dravivia.posfor.desktop.R;
import com.dravivia.posfor.desktop.camara.CameraUsbUtils;
import com.dravivia.posfor.desktop.camara.CropView;
import com.dravivia.posfor.desktop.domain.enums.WeightScaleBrand;
import com.dravivia.posfor.desktop.ui.activity.CameraSettingActivity;
import com.dravivia.posfor.desktop.ui.view.PullDownCheckView;
import com.dravivia.posfor.desktop.utils.SharedCacheUtil;
import com.dravivia.posfor.desktop.utils.SpUtil;
import com.dravivia.posfor.desktop.utils.ToastMan;

import io.flutter.embedding.android.FlutterView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The recognition/scale settings view Flutter embeds, and the camera settings screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Controllers of every activity a test built, newest at index 0, so tearDown destroys the most
     * recent activity first.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Set by showSettingsView and null until it runs; tests use it to read strings and to see
     * which activity the settings view started.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Passing true commits synchronously, so no value saved by an earlier test is still being
        // written when this test reads.
        SPUtils.getInstance().clear(true);
        // Static fields keep their values between tests that share a Robolectric sandbox, so this
        // timestamp is set back to 0 before each test.
        ReflectionHelpers.setStaticField(ToastMan.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        // Runs in list order, which is newest first because start inserts at index 0.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Runs what the destroyed activities posted to the main looper before the preferences are
        // cleared.
        ShadowLooper.idleMainLooper();
        SPUtils.getInstance().clear(true);
    }

    @Test
    public void settingsViewSavesChoicesAndReconnectsScale() {
        // Threads with no handler of their own report to the default handler, so exceptions thrown
        // off the main thread, such as during the scale reconnect, are collected here and checked
        // to be none near the end.
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            Dart.listen();
            View view = showSettingsView();
            view.findViewById(R.id.swicthAiSelf).performClick();
            assertTrue(Dart.pushed.contains("FlutterNativeChannel AiSwitchFlag false"));
            assertEquals(View.GONE, view.findViewById(R.id.ai_set_line).getVisibility());
            // The default passed is true, so this only passes if a false value was actually stored
            // by the click.
            assertFalse(SpUtil.getInstance().getBool("AI_SWITCH_FLAG", true));
            // isShown is true only when the view and every ancestor are visible, so this proves
            // that hiding ai_set_line left these two buttons on screen.
            assertTrue(view.findViewById(R.id.btnRecSpeedFast).isShown() && view.findViewById(R.id.btnCameraSetting).isShown());

            view.findViewById(R.id.btnRecSpeedFast).performClick();
            assertTrue(view.findViewById(R.id.btnRecSpeedFast).isSelected());
            assertFalse(view.findViewById(R.id.btnRecSpeedStable).isSelected());
            // The test expects the fast speed to be stored as mode 2.
            assertEquals(2, SharedCacheUtil.getInstance().getRecSpeedMode());

            pick(view.findViewById(R.id.pdcvScaleBaudrate), "19200");
            // The cast selects assertEquals(long, long) instead of the Object overload, which
            // would compare boxed types.
            assertEquals(19200L, (long) SharedCacheUtil.getInstance().getScaleDeviceBaudrate());

            // Aclas lists /dev/ttyHS1; with no such file the reconnect reports its failure.
            await(() -> items(view.findViewById(R.id.pdcvScaleAddress)).contains("/dev/ttyHS1"));
            // Picking is only possible after await, because the address list is filled from a
            // background thread.
            pick(view.findViewById(R.id.pdcvScaleAddress), "/dev/ttyHS1");
            assertEquals("/dev/ttyHS1", SharedCacheUtil.getInstance().getScaleDevicePath());
            await(() -> toasts().contains("电子秤连接失败"));
            // Compared as a string so a failure prints every collected exception.
            assertEquals("[]", uncaught.toString());

            // Robolectric records the started activity instead of launching it;
            // getNextStartedActivity takes that intent from the queue.
            view.findViewById(R.id.btnCameraSetting).performClick();
            assertEquals(CameraSettingActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restored in finally so a failing assertion does not leave later tests with this
            // test's handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void basicAiSettingWaitsForSdkAndAsksForItsInit() {
        View view = showSettingsView();
        view.findViewById(R.id.jichushezhi).performClick();
        // Lets the toast posted by the click run before the shown toasts are read.
        ShadowLooper.idleMainLooper();
        assertTrue(toasts().contains(main.getString(R.string.ai_rec_sdk_init_and_wait)));
        assertTrue(AiService.getInstance().isAiSdkInitSuccess.get());
    }

    @Test
    public void brandChoiceRules() {
        // A serial brand and a path are saved before the view is built, so the view starts from
        // them.
        SharedCacheUtil.getInstance().saveScaleBrand(WeightScaleBrand.NUO_WEI_TE);
        SharedCacheUtil.getInstance().saveScaleDevicePath("/dev/ttyS9");
        View view = showSettingsView();
        PullDownCheckView brand = view.findViewById(R.id.pdcvScaleBrand);
        TextView address = view.findViewById(R.id.pdcvScaleAddress).findViewById(R.id.tv_content);
        View baudRow = view.findViewById(R.id.layoutScaleBaudRate);

        // Re-picking the already saved brand keeps the saved path, both in storage and in the
        // address field.
        pick(brand, main.getString(R.string.ai_scale_brand_nuoweite));
        assertEquals("/dev/ttyS9", SharedCacheUtil.getInstance().getScaleDevicePath());
        assertEquals("/dev/ttyS9", address.getText().toString());

        // Switching to the USB brand clears the saved path and the address text, and hides the
        // baud-rate row with INVISIBLE, which keeps its space in the layout.
        pick(brand, main.getString(R.string.ai_scale_brand_dingjian_usb));
        assertEquals(WeightScaleBrand.DING_JIAN_USB, SharedCacheUtil.getInstance().getScaleBrand());
        assertEquals("", SharedCacheUtil.getInstance().getScaleDevicePath());
        assertEquals("", address.getText().toString());
        assertEquals(View.INVISIBLE, baudRow.getVisibility());

        // Switching back to a serial brand shows the baud-rate row again and lists serial ports
        // once the background scan ends.
        pick(brand, main.getString(R.string.ai_scale_brand_dingjian));
        assertEquals(View.VISIBLE, baudRow.getVisibility());
        await(() -> items(view.findViewById(R.id.pdcvScaleAddress)).contains("/dev/ttyHS1"));
    }

    @Test
    public void unequalIdsAndNamesGiveAnEmptyDropDown() {
        // A plain Activity is enough to host the drop-down on its own.
        Activity activity = start(Robolectric.buildActivity(Activity.class));
        PullDownCheckView view = new PullDownCheckView(activity);
        activity.setContentView(view);
        view.setCheckItemDatas(new long[]{1, 2}, new String[]{"a", "b"});
        // The second call, with two ids but one name, replaces the earlier two items, and the list
        // it leaves is empty.
        view.setCheckItemDatas(new long[]{1, 2}, new String[]{"a"});
        assertEquals(0, items(view).size());
    }

    @Test
    public void cameraScreenFillsItsDropDownsAndSavesTheCrop() {
        // Vendor 0x1234 is 4660 and product 0x5601 is 22017, the numbers that appear in the camera
        // ids of the next test.
        attachUsbCamera("/dev/bus/usb/001/002", 0x5601);
        // Eight values forming the rectangle (10,10), (100,10), (100,80), (10,80), stored in the
        // same order as the keys below.
        int[] corners = {10, 10, 100, 10, 100, 80, 10, 80};
        String[] keys = {"leftTopPointX", "leftTopPointY", "rightTopPointX", "rightTopPointY",
                "rightBottomPointX", "rightBottomPointY", "leftBottomPointX", "leftBottomPointY"};
        for (int i = 0; i < keys.length; i++) {
            SPUtils.getInstance().put(keys[i], corners[i]);
        }
        showSettingsView().findViewById(R.id.btnCameraSetting).performClick();
        // The intent the settings view sent is handed to the activity being built, so the camera
        // screen receives the same extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<CameraSettingActivity> controller =
                Robolectric.buildActivity(CameraSettingActivity.class, intent);
        CameraSettingActivity activity = start(controller);
        // What Android's renderer does once the preview is shown.
        TextureView preview = activity.findViewById(R.id.svPreview);
        // The texture name 0 is only needed to construct a SurfaceTexture; the listener then
        // receives a 640x480 surface.
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 480);
        ShadowLooper.idleMainLooper();
        // Advances the paused clock 100 ms so delayed posts, such as the camera opening, also run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // One attached camera gives exactly one entry in the camera drop-down.
        assertEquals(1, items(activity.findViewById(R.id.pdcvCameraSelect)).size());
        assertEquals("640x480", ((TextView) activity.findViewById(R.id.pdcvCameraResolution)
                .findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCameraResolution).getVisibility());
        pick(activity.findViewById(R.id.pdcvCameraRotation), "90");
        // The rotation is stored as the int 90, not as the text of the row.
        assertEquals(90, SPUtils.getInstance().getInt("keyCamaraRotation"));

        CropView crop = activity.findViewById(R.id.cropImageView);
        // A drag that starts on the left-top corner at (10,10) and moves to (30,40) should move
        // only that corner.
        touch(crop, MotionEvent.ACTION_DOWN, 10, 10);
        touch(crop, MotionEvent.ACTION_MOVE, 30, 40);
        // Pausing is what saves the crop, so the values are read between pause and resume; the
        // right-top corner stays at its saved 100.
        controller.pause();
        assertEquals(30, SPUtils.getInstance().getInt("leftTopPointX"));
        assertEquals(40, SPUtils.getInstance().getInt("leftTopPointY"));
        assertEquals(100, SPUtils.getInstance().getInt("rightTopPointX"));
        // The crop view's width is saved too, under a key spelled cropViewWith.
        assertEquals(crop.getWidth(), SPUtils.getInstance().getInt("cropViewWith"));
        controller.resume();

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A saved camera under a new device id is still opened; a resolution is saved for the camera switched to. */
    @Test
    public void cameraScreenFollowsTheCameraItShows() {
        attachUsbCamera("/dev/bus/usb/001/002", 0x5601);
        attachUsbCamera("/dev/bus/usb/001/003", 0x5602);
        // Ids follow the pattern seen here: vendor 4660 (0x1234) and product 22017 or 22018
        // (0x5601, 0x5602) after a leading 0.
        String first = "0_4660_22017";
        String second = "0_4660_22018";
        // Same vendor and product as the first camera, but a different first part, so only the
        // numbers match.
        SPUtils.getInstance().put("keyUsbCamaraId", "9_4660_22017");
        // As at the app's start: no camera seen yet.
        ReflectionHelpers.setStaticField(CameraUsbUtils.class, "INSTANCE", null);
        // Built without the intent from the settings view.
        CameraSettingActivity activity = start(Robolectric.buildActivity(CameraSettingActivity.class));
        TextureView preview = activity.findViewById(R.id.svPreview);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 480);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The saved id with the different first part is replaced by the id of the camera that was
        // actually opened.
        assertEquals(first, SPUtils.getInstance().getString("keyUsbCamaraId"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCameraResolution).getVisibility());

        // Switching cameras reopens the preview; 100 ms lets that finish before the resolution is
        // picked.
        pick(activity.findViewById(R.id.pdcvCameraSelect), second);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        pick(activity.findViewById(R.id.pdcvCameraResolution), "1280x720");
        // Resolutions are stored per camera under keyCamaraResolution_ plus the id, so the first
        // camera's key stays unset and reads as the empty default.
        assertEquals("1280x720", SPUtils.getInstance().getString("keyCamaraResolution_" + second));
        assertEquals("", SPUtils.getInstance().getString("keyCamaraResolution_" + first));
    }

    @Test
    public void cameraScreenBeforeTheCameraConnects() {
        // Seven of the eight corner values: the crop view keeps its own starting points.
        String[] keys = {"leftTopPointX", "leftTopPointY", "rightTopPointX", "rightTopPointY",
                "rightBottomPointX", "rightBottomPointY", "leftBottomPointX"};
        for (String key : keys) {
            SPUtils.getInstance().put(key, 50);
        }
        // No USB camera is attached in this test, and no surface is made available.
        CameraSettingActivity activity = start(Robolectric.buildActivity(CameraSettingActivity.class));
        // With one corner value missing, the saved points are not applied and the left-top point
        // stays null.
        assertNull(((CropView) activity.findViewById(R.id.cropImageView)).getLeftTopPoint());

        pick(activity.findViewById(R.id.pdcvCameraRotation), "90");
        // Before a camera connects, the pick saves nothing; -1 is the SPUtils default for a
        // missing int.
        assertEquals(-1, SPUtils.getInstance().getInt("keyCamaraRotation"));
    }

    // ---- Flutter, the user and the device ----

    /** MainActivity starts; Flutter creates the settings view from the registered factory and shows it. */
    private View showSettingsView() {
        main = start(Robolectric.buildActivity(MainActivity.class));
        // The FlutterView is the first child of the content frame.
        FlutterView flutterView = (FlutterView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // View id 1 and null creation arguments; getView returns the native view that Flutter
        // would place.
        View view = flutterView.getAttachedFlutterEngine().getPlatformViewsController().getRegistry()
                .getFactory("com.flutter_to_native_ai_rec_setting_textview").create(main, 1, null).getView();
        // Adding the view to the FlutterView attaches it to the window so clicks and isShown
        // behave as on screen; idling runs the work it posted on attach.
        flutterView.addView(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        // Index 0 keeps newest first for tearDown; setup drives the activity through create, start
        // and resume.
        started.add(0, controller);
        return controller.setup().get();
    }

    /** Opens the drop-down and taps the item with this text. */
    private static void pick(PullDownCheckView view, String text) {
        RecyclerView list = open(view);
        // Only rows laid out by open are searched, so an item below 2000 px would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (text.equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString())) {
                item.performClick();
                // Lets the work posted by the row's click handler run before the caller checks
                // what was saved.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no item " + text);
    }

    private static List<String> items(PullDownCheckView view) {
        RecyclerView list = open(view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        // Closes the popup that open showed, so each read leaves the screen as it was.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return names;
    }

    private static RecyclerView open(PullDownCheckView view) {
        // The drop-down opens from a click on its first child.
        view.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.rcv_list);
        // A RecyclerView has no child rows until it is measured and laid out; 480x2000 exactly
        // gives room for every row of these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the last argument is the meta state, none.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Assumes every toast has a custom view holding a tv_1 text; a toast without that view
            // would end this with an exception.
            texts.add(((TextView) toast.getView().findViewById(R.id.tv_1)).getText().toString());
        }
        return texts;
    }

    /** Lets pool threads and the main looper run until the condition holds (at most 5 s). */
    private static void await(BooleanSupplier condition) {
        // Up to 250 polls of 20 ms each, which is the 5 s limit; idling the main looper each round
        // lets results posted back from pool threads arrive.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 250);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** A video-class USB device the app may use, as Android's UsbManager lists it. */
    private static void attachUsbCamera(String path, int productId) {
        UsbDevice device = new UsbDevice.Builder(path, 0x1234, productId,
                UsbConstants.USB_CLASS_VIDEO, 0, 0, "USB", "USB Camera", "1.00",
                new UsbConfiguration[0], "CAM1", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "CAM1";
                    }
                });
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The true argument grants USB permission for the device, so the app can open it without a
        // permission prompt.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }
}
