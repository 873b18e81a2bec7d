/*
 * Drives ScaleManager through its brand scales. ScaleFixture.open saves a brand and device path
 * and switches the manager. report then pushes readings straight into the delegate scale's weight
 * listener, so the fixture's weights list shows only what the manager hands on. Weights come out
 * with three decimals, and the repeat rule depends on the brand. Failed opens and silent devices
 * surface as error codes in the status list. The fixture rule resets the singleton and the saved
 * settings before and after each test, so each test starts from a fresh manager.
 */
package com.dravivia.posfor.desktop.aclas;

import static com.dravivia.posfor.desktop.aclas.ScaleFixture.await;
import static com.dravivia.posfor.desktop.aclas.ScaleFixture.open;
import static com.dravivia.posfor.desktop.aclas.ScaleFixture.scale;
import static com.dravivia.posfor.desktop.aclas.ScaleFixture.status;
import static com.dravivia.posfor.desktop.aclas.ScaleFixture.weights;
import static org.junit.Assert.assertEquals;

import com.dravivia.posfor.desktop.domain.enums.WeightScaleBrand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * ScaleManager's own rules: three decimals, the repeat rule, and connect errors and time-outs handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public ExternalResource scales = ScaleFixture.rule();

    private void report(boolean stable, String... readings) {
        for (String reading : readings) {
            // Readings go to the listener directly rather than through a device file, so only
            // ScaleManager's formatting and filtering act on them.
            scale().onWeightInfoListener.onWeightInfoChanged(stable, reading);
        }
    }

    @Test
    public void weightsGetThreeDecimalsRoundedHalfUp() throws Exception {
        open(WeightScaleBrand.YI_JIA_YI, tmp.newFile().getPath());
        // Worked rounding: 1.23456 becomes 1.235 because the digits past the third place, 56, are
        // at least half a unit. 1.250 keeps its value, and 2 and -99 are padded to three decimals.
        report(true, "2", "0.5", "1.23456", "1.250", "-99");
        assertEquals(Arrays.asList("true 2.000", "true 0.500", "true 1.235", "true 1.250", "true -99.000"), weights);
    }

    @Test
    public void sameWeightGoesQuietAfterFiveRepeatsForRepeatBrandsOnly() throws Exception {
        open(WeightScaleBrand.DING_JIAN, tmp.newFile().getPath());
        // Seven equal readings and then one different: six 1.250 entries pass and the seventh is
        // dropped, so the first reading and five repeats get through. The changed value 2 is still
        // handed on.
        report(false, "1.250", "1.250", "1.250", "1.250", "1.250", "1.250", "1.250", "2");
        assertEquals(Arrays.asList("false 1.250", "false 1.250", "false 1.250", "false 1.250", "false 1.250",
                "false 1.250", "false 2.000"), weights);
        weights.clear();
        // Reopening with QI_HUA on a new file shows the rule is per brand: all seven equal
        // readings pass.
        open(WeightScaleBrand.QI_HUA, tmp.newFile().getPath());
        report(false, "3.000", "3.000", "3.000", "3.000", "3.000", "3.000", "3.000");
        assertEquals(Collections.nCopies(7, "false 3.000"), weights);
    }

    @Test
    public void unopenedPathGivesConnectErrorAndSilentScaleTimesOut() throws Exception {
        // This path is never created, so opening a device there fails.
        String missing = tmp.getRoot().getPath() + "/ttyMissing";
        open(WeightScaleBrand.NUO_WEI_TE, missing);
        // Brands report the same failed open differently: NUO_WEI_TE gives error 0, DING_JIAN
        // gives error -1. await runs the main looper until the entry arrives.
        await(status, "error 0");
        status.clear();
        open(WeightScaleBrand.DING_JIAN, missing);
        await(status, "error -1");
        status.clear();

        // Points the qhscale.dev.dir property at the temporary folder, where ttyS1 is then
        // created, so QI_HUA opens a file that never sends data. reset clears the property
        // afterwards.
        System.setProperty("qhscale.dev.dir", tmp.getRoot().getPath());
        open(WeightScaleBrand.QI_HUA, tmp.newFile("ttyS1").getPath());
        // Time-out boundary: nothing is reported after 4900 ms of looper time, and the next 100
        // ms, 5000 ms in all, bring error 1.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(Collections.emptyList(), status);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("error 1"), status);
        status.clear();
        // The looper clock is first advanced five seconds so that delayed work runs before error 0
        // is awaited.
        open(WeightScaleBrand.RONG_DA, missing);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        await(status, "error 0");
    }
}
