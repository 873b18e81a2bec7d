/*
 * Robolectric tests for the weighing scale brands, each opened through ScaleFixture.open and
 * reading from a temporary file. Weights are recorded as "stable weight" strings, and connection
 * states go to ScaleFixture.status. The tests check each brand's parsing, when a stable reading is
 * passed on, what an overload reports, and that zero and tare reach the device's command list or
 * port file. The SunMi case also checks that openScale during a pending disconnect leaves the
 * reconnect to the watcher thread.
 */
package com.dravivia.posfor.desktop.aclas;

import static com.dravivia.posfor.desktop.aclas.ScaleFixture.await;
import static com.dravivia.posfor.desktop.aclas.ScaleFixture.open;
import static com.dravivia.posfor.desktop.aclas.ScaleFixture.scale;
import static com.dravivia.posfor.desktop.aclas.ScaleFixture.weights;
import static com.dravivia.posfor.desktop.aclas.ScaleFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravivia.posfor.desktop.common.serialport.OnReceiveDataListener;
import com.dravivia.posfor.desktop.domain.enums.WeightScaleBrand;
import com.example.scaler.AclasScaler;
import com.licheedev.hwutils.ByteUtil;
import com.qhscale.QHJNIScale;
import com.sankuai.hardware.mthwsrvmgrsdk.MTHardwareCenter;
import com.zqebsdk.zqebsdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import OnePlusOneAndroidSDK.ScalesOS.ScalesSDK;

/**
 * Each brand's own class, as ScaleManager picks it, reading its stand-in's file: parsing and stability rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleBrandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public ExternalResource scales = ScaleFixture.rule();

    @Test
    public void noVoParsesSixteenByteFramesAndIsStableAfterThreeEqual() throws Exception {
        File port = tmp.newFile("ttyS1");
        open(WeightScaleBrand.NUO_WEI_TE, port.getPath());
        // The serial listener is taken by reflection from the open scale's serialPortManager, so
        // frames can be fed as hex without a port.
        OnReceiveDataListener serial = ReflectionHelpers.getField(
                ReflectionHelpers.getField(scale(), "serialPortManager"), "onReceiveDataListener");
        // A value is reported when it changes, and reported again as stable on its third equal
        // reading. The second 1.250 and the second -12.345 give nothing, the third -12.345 gives
        // "true -12.345", and the final 1.250 is new again.
        for (String w : new String[]{" 01.250", " 01.250", "-12.345", "-12.345", "-12.345", " 01.250"}) {
            serial.onDataReceive(hex(WeighingTest.frame(w)));
        }
        // No '.' at its place, or not 16 bytes: not a weight.
        serial.onDataReceive(hex(WeighingTest.frame(" 01,250")));
        // substring(2) drops one byte's two hex digits, leaving 15 bytes.
        serial.onDataReceive(hex(WeighingTest.frame(" 03.250")).substring(2));
        assertEquals(Arrays.asList("false 1.250", "false -12.345", "true -12.345", "false 1.250"), weights);
        // Many frames still give a single connected status.
        assertEquals(Arrays.asList("connected"), ScaleFixture.status);
    }

    /** After an overload the reading before it is passed on again; the USB scale's connect callback returns. */
    @Test
    public void aclasScalesPassTareWeightOrMinus99WhenOverweight() throws Exception {
        // The same file content and the same expectations apply to the serial and the USB variant.
        for (WeightScaleBrand brand : new WeightScaleBrand[]{WeightScaleBrand.DING_JIAN, WeightScaleBrand.DING_JIAN_USB}) {
            // As asserted: the repeated stable 1.250 is reported once, the line ending in 1.5
            // gives an unstable 1.500, and the overweight line gives -99.000. The next stable
            // 1.250 is reported again although it equals the last stable value.
            File port = write(tmp.newFile(), "1.250kg true", "1.250kg true",
                    "5kg false true false true 1.5", "5kg true false false true", "1.250kg true", "2kg false");
            open(brand, port.getPath());
            await(weights, "true 1.250", "false 1.500", "false -99.000", "true 1.250", "false 2.000");
            // Scans every live thread's stack for a frame in AclasUsbScale's onConnected together
            // with a frame named loop; none may exist.
            assertFalse(Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(
                    f -> f.getClassName().startsWith(AclasUsbScale.class.getName()) && f.getMethodName().equals("onConnected"))
                    && Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("loop"))));
            ScaleManager.getInstance().tare();
            // Tare sends exactly one command; the brand name labels a failure.
            assertEquals(brand.name(), Arrays.asList("tare"), AclasScaler.commands);
            // Cleared so the next brand starts with empty records.
            weights.clear();
            AclasScaler.commands.clear();
        }
    }

    @Test
    public void rongDaScalesByItsDecimalsAndSkipsOverload() throws Exception {
        Locale locale = Locale.getDefault();
        // A locale that writes a decimal comma still gives '.'.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Run inside try so the default locale is restored even when an assertion fails.
            rongDaWeighs();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private void rongDaWeighs() throws Exception {
        // As asserted: weight=1250 with dots=3 gives 1.250. weight=25, dots=1 and plus=0 give
        // -2.500. The overload line is skipped, and weight=500 with dots=2 gives 5.000.
        File port = write(tmp.newFile(), "stable=1 overload=0 plus=1 weight=1250 dots=3",
                "stable=0 overload=0 plus=0 weight=25 dots=1",
                "stable=1 overload=1 plus=1 weight=99999 dots=3",
                "stable=1 overload=0 plus=1 weight=500 dots=2");
        open(WeightScaleBrand.RONG_DA, port.getPath());
        await(weights, "true 1.250", "false -2.500", "true 5.000");
        ScaleManager.getInstance().tare();
        // Tare is written to the same file that serves as the port, so its tail must be the tare
        // command with CRLF.
        String written = new String(Files.readAllBytes(port.toPath()), StandardCharsets.US_ASCII);
        assertTrue(written, written.endsWith("TARE\r\n"));
    }

    /** An openScale while a disconnect is pending and the watcher waits for it leaves the reconnect to the watcher. */
    @Test
    public void sunMiConnectsOnceAfterAPendingDisconnect() throws Exception {
        // The SunMi reader takes its readings from the file named by this property.
        System.setProperty("sunmi.scale.file", write(tmp.newFile(), "1250 0 stable").getPath());
        SunMiScale sunMi = SunMiScale.getInstance();
        AtomicBoolean disconnecting = ReflectionHelpers.getField(sunMi, "isDisconnecting");
        AtomicBoolean watching = ReflectionHelpers.getField(sunMi, "isUnConnectWatchThreadRunning");
        // A disconnect marked as pending and started just now, so the watcher thread begins
        // waiting.
        disconnecting.set(true);
        ReflectionHelpers.setField(sunMi, "startDisconnectTime", System.currentTimeMillis());
        open(WeightScaleBrand.SUN_MI, "");
        // openScale is called again only once the watcher is known to be running.
        ScaleFixture.awaitTrue(watching::get);
        ScaleManager.getInstance().openScale();
        // Ending the disconnect lets the watcher reconnect; exactly one connected status must
        // follow, and the watcher must then stop.
        disconnecting.set(false);
        await(ScaleFixture.status, "connected");
        ScaleFixture.awaitTrue(() -> !watching.get());
        assertEquals(Arrays.asList("connected"), ScaleFixture.status);
    }

    /**
     * The SDK brands report every unstable reading and a stable one only when it is new; ZhongQi also
     * reads grams and kilograms in any case and skips other units and states.
     */
    @Test
    public void sdkScalesReportNewStableWeightsOnceAndTakeZeroAndTare() throws Exception {
        // Two brands look for their device files under the temporary folder's root.
        System.setProperty("qhscale.dev.dir", tmp.getRoot().getPath());
        System.setProperty("zqebsdk.dev.dir", tmp.getRoot().getPath());
        // Each row: brand, the system property that points its reader at the file (or null), its
        // command list, and its readings.
        Object[][] brands = {
                {WeightScaleBrand.SUN_MI, "sunmi.scale.file", com.sunmi.scalelibrary.ScaleManager.commands,
                        new String[]{"1200 0 unstable", "1250 0 stable", "1250 0 stable", "1300 0 stable"}},
                {WeightScaleBrand.MEI_TUAN, "meituan.scale.file", MTHardwareCenter.commands,
                        new String[]{"1.2 unstable", "1.25 stable", "1.25 stable", "1.3 stable"}},
                {WeightScaleBrand.QI_HUA, null, QHJNIScale.commands,
                        new String[]{"1.2 false", "1.25 true", "1.25 true", "1.3 true"}},
                {WeightScaleBrand.YI_JIA_YI, null, ScalesSDK.commands,
                        new String[]{"1.2 Unstable", "1.25 Stable", "1.25 Stable", "1.3 Stable"}},
                {WeightScaleBrand.ZHONG_QI, null, zqebsdk.commands,
                        new String[]{"1 1.2KG 0kg", "0 1250g 0g", "0 5lb 0lb", "2 1.1kg 0kg", "0 1.25kg 0kg", "0 1.3kg 0kg"}},
        };
        for (Object[] b : brands) {
            WeightScaleBrand brand = (WeightScaleBrand) b[0];
            // Each brand gets its own file, named from its index, so readings do not mix.
            File port = write(tmp.newFile("tty" + brand.index), (String[]) b[3]);
            if (b[1] != null) {
                System.setProperty((String) b[1], port.getPath());
            }
            // SUN_MI opens with an empty address because its file comes from the property.
            open(brand, brand == WeightScaleBrand.SUN_MI ? "" : port.getPath());
            // For ZHONG_QI: 1.2KG unstable gives 1.200 and 1250g gives a stable 1.250. The lb line
            // and the line with state 2 are skipped, the stable 1.25kg equals the last stable
            // value, and 1.3kg gives 1.300.
            await(weights, "false 1.200", "true 1.250", "true 1.300");
            ScaleManager.getInstance().zero();
            ScaleManager.getInstance().tare();
            List<?> commands = (List<?>) b[2];
            // Zero and tare each add one command, so every brand's list holds two.
            assertEquals(brand.name(), 2, commands.size());
            weights.clear();
        }
        assertEquals(Arrays.asList("SetZero", "ClearTare"), zqebsdk.commands);
    }

    /**
     * Hex text of all the bytes, the form in which the serial listener receives data.
     */
    private static String hex(byte[] bytes) {
        return ByteUtil.bytes2HexStr(bytes, 0, bytes.length);
    }
}
