package com.dravivia.posfor.desktop.aclas;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.SPUtils;
import com.dravivia.posfor.desktop.domain.enums.WeightScaleBrand;
import com.dravivia.posfor.desktop.utils.SharedCacheUtil;
import com.example.scaler.AclasScaler;
import com.qhscale.QHJNIScale;
import com.sankuai.hardware.mthwsrvmgrsdk.MTHardwareCenter;
import com.zqebsdk.zqebsdk;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import OnePlusOneAndroidSDK.ScalesOS.ScalesSDK;

/**
 * The scale as a test sets it up: saved settings, ScaleManager's listeners, and a clean slate afterwards.
 */
final class ScaleFixture {

    /** "stable weight" of each reading ScaleManager hands on. */
    static final List<String> weights = new CopyOnWriteArrayList<>();
    /** "connected" or "error CODE" of each connect event ScaleManager hands on. */
    static final List<String> status = new CopyOnWriteArrayList<>();

    private static final IWeightInfoListener WEIGHTS = (stable, weight) -> weights.add(stable + " " + weight);
    private static final OnConnectStatusListener STATUS = new OnConnectStatusListener() {
        @Override
        public void onConnected() {
            status.add("connected");
        }

        @Override
        public void onDisConnected() {
        }

        @Override
        public void onError(int code, String msg) {
            status.add("error " + code);
        }
    };

    private static final String[] PROPERTIES = {"qhscale.dev.dir", "zqebsdk.dev.dir", "sunmi.scale.file", "meituan.scale.file"};

    private ScaleFixture() {
    }

    static void save(WeightScaleBrand brand, String path) {
        SharedCacheUtil.getInstance().saveScaleBrand(brand);
        SharedCacheUtil.getInstance().saveScaleDevicePath(path);
    }

    /** Saves brand and path and switches ScaleManager to them, as the settings view does. */
    static void open(WeightScaleBrand brand, String path) {
        save(brand, path);
        ScaleManager.getInstance().addWeightInfoListener(WEIGHTS);
        ScaleManager.getInstance().addConnectStatusListener(STATUS);
        ScaleManager.getInstance().switchScale();
    }

    /** The brand's own scale that ScaleManager delegates to. */
    static BaseScale scale() {
        return ReflectionHelpers.getField(ScaleManager.getInstance(), "baseScale");
    }

    static File write(File file, String... lines) throws IOException {
        append(file, (String.join("\n", lines) + "\n").getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    static void append(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(bytes);
        }
    }

    /** Runs the main looper until the condition holds (at most 20 s, for a busy machine). */
    static void awaitTrue(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for as many entries as expected, then compares them. */
    static void await(List<String> got, String... expected) {
        awaitTrue(() -> got.size() >= expected.length);
        List<String> first = new ArrayList<>(got);
        assertEquals(Arrays.asList(expected), first.subList(0, Math.min(first.size(), expected.length)));
    }

    /** Resets before each test (other tests may have left a scale and MainActivity listeners) and after it. */
    static ExternalResource rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                reset();
            }

            @Override
            protected void after() {
                reset();
            }
        };
    }

    /**
     * Closes the scale and forgets ScaleManager, the saved settings, properties and command records. The
     * fixture's listeners leave the old ScaleManager first, since a closed scale still reports to it: AclasScale
     * asks for the status 1 s after connecting and reports error 0 for a scale closed by then.
     */
    static void reset() {
        ScaleManager.getInstance().closeScale();
        ScaleManager.getInstance().removeWeightInfoListener(WEIGHTS);
        ScaleManager.getInstance().removeConnectStatusListener(STATUS);
        ReflectionHelpers.setStaticField(ScaleManager.class, "instance", null);
        for (String key : new String[]{"weightScaleBrand", "weightScaleAddress", "weightScaleBaudrate", "buttonClickSoundStatus"}) {
            SPUtils.getInstance().remove(key, true);
        }
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
        weights.clear();
        status.clear();
        AclasScaler.commands.clear();
        QHJNIScale.commands.clear();
        zqebsdk.commands.clear();
        ScalesSDK.commands.clear();
        MTHardwareCenter.commands.clear();
        com.sunmi.scalelibrary.ScaleManager.commands.clear();
    }
}
