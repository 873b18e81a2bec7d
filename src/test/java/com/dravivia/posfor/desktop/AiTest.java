/*
 * Robolectric tests that start MainActivity and drive the AI flow end to end. Dart plays the
 * Flutter side: it calls methods on the main channel and records what the app sends back, and
 * pushes() filters that record by method. AiService and FlutterMethodChannel are singletons that
 * outlive a test, so freshAi resets them first. tearDown then clears the scale manager instance,
 * the retry callback, logging and the saved preferences. Helpers feed a blank NV21 frame, settle a
 * weight, attach a USB video device, show the AI platform view and count SDK init log lines.
 */
package com.dravivia.posfor.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Message;
import android.view.TextureView;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.dravivia.ai.sdk.aidl.AiErrorMessage;
import com.dravivia.ai.sdk.aidl.ErrorCode;
import com.dravivia.ai.sdk.client.callback.IDraviviaAIServiceCallback;
import com.dravivia.posfor.desktop.aclas.ScaleManager;
import com.dravivia.posfor.desktop.camara.PredictImageClipper;
import com.dravivia.posfor.desktop.ui.view.AiCameraPreview;
import com.dravivia.posfor.desktop.utils.MLog;

import io.flutter.embedding.android.FlutterView;
import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AiTest {

    /**
     * Keys for the scale brand and address and for the crop view size and its four corners;
     * tearDown removes them so one test's scale or crop area cannot change the next test.
     */
    private static final List<String> SAVED_KEYS = Arrays.asList("weightScaleBrand", "weightScaleAddress",
            "cropViewWith", "cropViewHeight", "leftTopPointX", "leftTopPointY", "rightTopPointX", "rightTopPointY",
            "rightBottomPointX", "rightBottomPointY", "leftBottomPointX", "leftBottomPointY");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> activity;
    private PlatformView aiView;

    @Before
    public void freshAi() {
        // The singletons outlive a test: start from what a fresh process has.
        FlutterMethodChannel.getInstance().onDestroy();
        AiService ai = AiService.getInstance();
        ai.isAiSdkInitSuccess.set(false);
        // Setting and then disposing a throwaway preview passes disposeView's identity check,
        // which clears both the preview and latestBitmap.
        AiCameraPreview noPreview = new AiCameraPreview(RuntimeEnvironment.getApplication());
        ai.setAiCameraPreview(noPreview);
        ai.disposeView(noPreview);
    }

    @After
    public void tearDown() {
        if (aiView != null) {
            aiView.dispose();
        }
        if (activity != null) {
            // Runs the activity down its lifecycle so its own cleanup happens before the next test
            // builds a new one.
            activity.pause().stop().destroy();
        }
        // Each MainActivity adds its weight listener to ScaleManager: forget them with it.
        ReflectionHelpers.setStaticField(ScaleManager.class, "instance", null);
        AiService.getInstance().setOnAiSDKInitRetryCallback(null);
        // Only tests that count SDK init log lines turn printing on; turning it off here keeps it
        // from carrying over.
        MLog.setEnablePrint(false);
        for (String key : SAVED_KEYS) {
            SPUtils.getInstance().remove(key);
        }
    }

    @Test
    public void stableWeightRecognisesTheUsbCameraFrame() throws Exception {
        // The scale address is this file, and each line appended to it is one reading.
        File scale = tmp.newFile("scale");
        SPUtils.getInstance().put("weightScaleBrand", "DING_JIAN");
        SPUtils.getInstance().put("weightScaleAddress", scale.getPath());
        attachUsbCamera();
        start();
        // Order matters: the SDK is started, then the AI view is shown so camera frames flow, then
        // goods 1001 are learned so recognition can return them.
        Dart.call("initAiSdk", null);
        showAiView();
        Dart.call("syncGoodsAndLearn", "{\"goodsCode\":\"1001\",\"goodsName\":\"apple\"}");
        // Goods are put on and lifted off until a camera frame has been there for a stable weight.
        for (int i = 0; i < 100 && pushes("onAiRecognitionResult").isEmpty(); i++) {
            // Alternating 1.250 and 0.000: each zero reading resets AiService's predictedWeight,
            // so every 1.250 reading counts as a new stable weight and is tried again until a
            // frame is present.
            String line = (i % 2 == 0 ? "1.250" : "0.000") + "kg true false false false 0\n";
            Files.write(scale.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            // The scale is read off the test thread, so a real pause lets it see the new line;
            // idling the main looper then runs what it posted.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // A result line starts with the goods code and a comma; the failure message prints every
        // result received.
        assertTrue(pushes("onAiRecognitionResult").toString(), pushes("onAiRecognitionResult").get(0).startsWith("1001,"));
    }

    @Test
    public void syncGoodsAndLearnTeachesTheSdkAndSkipsBadJson() {
        start();
        feedFrame();
        // Bad JSON is skipped, and the SDK stays uninitialised.
        Dart.call("syncGoodsAndLearn", "{not json");
        assertFalse(AiService.getInstance().isAiSdkInitSuccess.get());
        // Learning needs the SDK: not ready yet, so it is asked to start.
        Dart.call("syncGoodsAndLearn", "{\"goodsCode\":\"2002\",\"goodsName\":\"pear\"}");
        // Unstable then stable at 0.500 requests recognition on the frame fed above, which returns
        // the goods just learned.
        settleWeight("0.500");
        assertTrue(pushes("onAiRecognitionResult").get(0).startsWith("2002,"));
    }

    @Test
    public void barcodeBroadcastReachesFlutterUnlessEmpty() {
        start();
        Context app = RuntimeEnvironment.getApplication();
        // Only the first broadcast carries a non-empty barcode; an empty extra and a missing extra
        // must both be dropped.
        app.sendBroadcast(new Intent("ACTION.TRANSFER.GOODS.BARCODE").putExtra("barcode", "6901234567892"));
        app.sendBroadcast(new Intent("ACTION.TRANSFER.GOODS.BARCODE").putExtra("barcode", ""));
        app.sendBroadcast(new Intent("ACTION.TRANSFER.GOODS.BARCODE"));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("6901234567892"), pushes("onAiBroadcastTransferBarcode"));
    }

    @Test
    public void initAiSdkStartsTheSdkOnce() {
        // Needed for sdkInits, which counts MainActivity log lines.
        MLog.setEnablePrint(true);
        start();
        Dart.call("initAiSdk", null);
        // The second call must not start the SDK again, so exactly one success line is logged.
        Dart.call("initAiSdk", null);
        assertEquals(1, sdkInits());
        assertTrue(AiService.getInstance().isAiSdkInitSuccess.get());
    }

    @Test
    public void predictsOnlyWhenTheSdkIsReadyAndAWeightTurnsStableAboveZero() {
        MLog.setEnablePrint(true);
        AiService ai = AiService.getInstance();
        start();
        feedFrame();
        // Not ready: no prediction, the SDK is asked to start once, not for every reading.
        ai.weightInfoChanged(false, "1.000");
        ai.weightInfoChanged(true, "1.000");
        ai.weightInfoChanged(true, "1.000");
        ShadowLooper.idleMainLooper();
        assertEquals(1, sdkInits());
        assertTrue(ai.isAiSdkInitSuccess.get());
        // Learned with only a code; the recognition result below still starts with it.
        Dart.call("syncGoodsAndLearn", "{\"goodsCode\":\"3003\"}");
        // A stable zero and an unstable 2.000 both reset predictedWeight and send nothing for
        // recognition.
        ai.weightInfoChanged(true, "0.000");
        ai.weightInfoChanged(false, "2.000");
        ShadowLooper.idleMainLooper();
        assertTrue(pushes("onAiRecognitionResult").isEmpty());
        // The first stable 2.000 is sent for recognition and records 2.0; the repeat is skipped,
        // which gives exactly one result.
        ai.weightInfoChanged(true, "2.000");
        ai.weightInfoChanged(true, "2.000");
        ShadowLooper.idleMainLooper();
        assertEquals(1, pushes("onAiRecognitionResult").size());
        assertTrue(pushes("onAiRecognitionResult").get(0).startsWith("3003,"));
    }

    @Test
    public void pluginMessagesReachFlutter() {
        start();
        // Plays the SDK: the stand-in never reports its plugin missing or outdated.
        IDraviviaAIServiceCallback sdk = ReflectionHelpers.getField(activity.get(), "aiServiceCallback");
        sdk.onMessage(new AiErrorMessage(ErrorCode.SDK_PLUGIN_NOT_INSTALL.code, "not installed"));
        sdk.onMessage(new AiErrorMessage(ErrorCode.PLUGIN_CAN_UPGRADE.code, "can upgrade"));
        sdk.onMessage(new AiErrorMessage(ErrorCode.PLUGIN_MUST_UPGRADE.code, "must upgrade"));
        // Not-installed and must-upgrade are forwarded with arguments that print as empty;
        // can-upgrade is not forwarded.
        assertEquals(Arrays.asList("FlutterNativeChannel sdkPluginNotInstall ", "FlutterNativeChannel pluginMustUpgrade "),
                Dart.pushed);
    }

    /**
     * Native graphics mode gives real pixel data, so the colour check after cropping means
     * something.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropKeepsTheWholeFrameUntilAnAreaIsSaved() {
        Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        frame.setPixel(20, 10, Color.RED);
        // With no saved area, cropBitmap returns the very same Bitmap object.
        assertSame(frame, PredictImageClipper.cropBitmap(frame));
        // Drawn on a 100x50 crop view, so twice as large on the 200x100 frame: from (20,10), 100x50.
        SPUtils sp = SPUtils.getInstance();
        // Traced: right-bottom (60,30) doubles to (120,60), so the cut spans 120-20=100 by
        // 60-10=50, and the red pixel at (20,10) lands on (0,0).
        sp.put("cropViewWith", 100);
        sp.put("cropViewHeight", 50);
        sp.put("leftTopPointX", 10);
        sp.put("leftTopPointY", 5);
        sp.put("rightTopPointX", 60);
        sp.put("rightTopPointY", 5);
        sp.put("rightBottomPointX", 60);
        sp.put("rightBottomPointY", 30);
        sp.put("leftBottomPointX", 10);
        sp.put("leftBottomPointY", 30);
        Bitmap cut = PredictImageClipper.cropBitmap(frame);
        assertEquals(100, cut.getWidth());
        assertEquals(50, cut.getHeight());
        assertEquals(Color.RED, cut.getPixel(0, 0));
        // A skewed area: the box reaches to the farther right and the lower bottom corner.
        sp.put("rightTopPointX", 50);
        sp.put("rightBottomPointY", 35);
        sp.put("leftBottomPointX", 20);
        cut = PredictImageClipper.cropBitmap(frame);
        assertEquals(100, cut.getWidth());
        assertEquals(60, cut.getHeight());
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // listen clears the record, so anything the activity sent during setup is not seen by
        // these tests.
        Dart.listen();
    }

    /** What the app pushed to Flutter under this method, in order. */
    private static List<String> pushes(String method) {
        List<String> data = new ArrayList<>();
        // Recorded lines are "channel method arguments", so the prefix ends with a space and the
        // rest is the arguments.
        String prefix = Dart.MAIN + " " + method + " ";
        for (String line : Dart.pushed) {
            if (line.startsWith(prefix)) {
                data.add(line.substring(prefix.length()));
            }
        }
        return data;
    }

    private static int sdkInits() {
        int n = 0;
        // Only lines with the init-success text count; a test must enable MLog printing for them
        // to appear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            n += item.msg.contains("SDK初始化成功") ? 1 : 0;
        }
        return n;
    }

    /** A scale reading that settles: first unstable, then stable. */
    private static void settleWeight(String weight) {
        AiService.getInstance().weightInfoChanged(false, weight);
        AiService.getInstance().weightInfoChanged(true, weight);
        ShadowLooper.idleMainLooper();
    }

    /** One blank 8x6 NV21 frame, as CameraUsbUtils hands it to AiView's background handler. */
    private static void feedFrame() {
        Message msg = Message.obtain();
        // NV21 takes width*height*3/2 bytes, here 8*6*3/2 = 72: a full-size Y plane followed by
        // interleaved chroma at quarter resolution.
        msg.obj = new byte[8 * 6 * 3 / 2];
        msg.arg1 = 8;
        msg.arg2 = 6;
        AiService.getInstance().onCameraFrameChanged(msg);
    }

    private static void attachUsbCamera() {
        // Declared with the USB video class, so camera discovery can find it.
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5601, UsbConstants.USB_CLASS_VIDEO,
                0, 0, "USB", "USB Camera", "1.00", new android.hardware.usb.UsbConfiguration[0], null,
                false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "CAM1";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Added with permission already granted, so no permission request is needed before
        // opening.
        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
    }

    /** Flutter shows the AI view; Android's renderer then makes its surface available. */
    private void showAiView() {
        // The FlutterView is the first child of the activity's content view.
        FlutterView flutterView = (FlutterView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        // The view is built through the registered factory with id 1 and viewType 1, the same way
        // the engine would create it.
        aiView = flutterView.getAttachedFlutterEngine().getPlatformViewsController().getRegistry()
                .getFactory("com.flutter_to_native_ai_view")
                .create(activity.get(), 1, Collections.singletonMap("viewType", 1));
        TextureView preview = (TextureView) aiView.getView();
        flutterView.addView(preview);
        // The listener is called directly with a new surface so the preview reacts as when the
        // renderer makes a surface available.
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1, 1);
        ShadowLooper.idleMainLooper();
    }
}
