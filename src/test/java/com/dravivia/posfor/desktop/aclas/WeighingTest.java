/*
 * Starts the app with a NUO_WEI_TE scale saved on a temporary file that serves as its serial
 * device. It checks the whole path from frame bytes to Flutter pushes and to the AI service's init
 * retry. feed appends one frame and waits on the scale's weightArrayIndex counter, which cycles
 * through 0, 1 and 2, so each frame is taken before the next is written. Dart records what is
 * pushed to Flutter and sends method calls to the app; that is how weights are observed and how
 * tare and zero are issued. Both commands are written to the same file that the frames come from.
 */
package com.dravivia.posfor.desktop.aclas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.dravivia.posfor.desktop.AiService;
import com.dravivia.posfor.desktop.Dart;
import com.dravivia.posfor.desktop.MainActivity;
import com.dravivia.posfor.desktop.R;
import com.dravivia.posfor.desktop.domain.enums.WeightScaleBrand;
import com.dravivia.posfor.desktop.utils.ButtonSoundManager;
import com.dravivia.posfor.desktop.utils.SharedCacheUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Weighing from the start: the saved NoVo scale's frames reach Flutter and the AI service; zero and tare reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeighingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public ExternalResource scales = ScaleFixture.rule();

    @After
    public void tearDown() {
        // The retry callback lives on the AiService singleton, so it is cleared to keep it from
        // adding to this test's list during later tests.
        AiService.getInstance().setOnAiSDKInitRetryCallback(null);
    }

    /** A 16-byte NoVo frame: sign (' ' or '-') and "dd.ddd" as ASCII at bytes 3 to 9. */
    static byte[] frame(String signedWeight) {
        // Example: frame(" 01.250") gives "WT: 01.250 kg \r\n", which is 3 + 7 + 4 + 2 = 16 bytes.
        // The weight must be seven characters, sign included, to keep that layout.
        return ("WT:" + signedWeight + " kg \r\n").getBytes(StandardCharsets.US_ASCII);
    }

    /** Appends a frame and waits until the scale has taken it: NoVo takes one frame a read. */
    private static void feed(File port, String signedWeight) throws IOException {
        // getField returns the scale's own AtomicInteger, not a copy of its value, so the wait
        // below sees each update.
        AtomicInteger taken = ReflectionHelpers.getField(ScaleFixture.scale(), "weightArrayIndex");
        // The counter wraps modulo 3, so from 2 the expected next value is 0.
        int next = (taken.get() + 1) % 3;
        ScaleFixture.append(port, frame(signedWeight));
        // The wait keeps the next append from landing before this frame is taken.
        ScaleFixture.awaitTrue(() -> taken.get() == next);
    }

    private static String pushed(String weight) {
        // The text Dart records for a weight pushed on the main channel; pushed("") gives the
        // prefix used to filter such pushes.
        return Dart.MAIN + " onWeightInfoChanged " + weight;
    }

    @Test
    public void savedScaleWeighsIntoFlutterAndTakesZeroAndTare() throws Exception {
        File port = tmp.newFile("ttyS1");
        // Saved before the activity is built, so that MainActivity opens this scale when it
        // starts.
        ScaleFixture.save(WeightScaleBrand.NUO_WEI_TE, port.getPath());
        Dart.listen();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> aiAsked = new CopyOnWriteArrayList<>();
        // Marks the AI SDK as not initialised, so that a stable weight leads to the retry
        // callback.
        AiService.getInstance().isAiSdkInitSuccess.set(false);
        AiService.getInstance().setOnAiSDKInitRetryCallback(() -> aiAsked.add("init"));

        // MainActivity opens the scale, then adds its listener, on a thread of its own.
        ScaleFixture.awaitTrue(() -> !((List<?>) ReflectionHelpers.getField(ScaleManager.getInstance(), "weightInfoListeners")).isEmpty());
        // Three equal frames make the reading stable, and a stable weight asks the AI service.
        feed(port, " 01.250");
        // The first frame reaches Flutter before three equal frames have arrived.
        ScaleFixture.awaitTrue(() -> Dart.pushed.contains(pushed("1.250")));
        feed(port, " 01.250");
        feed(port, " 01.250");
        // Only after the third equal frame, once the reading is stable, is the AI service asked.
        ScaleFixture.awaitTrue(() -> !aiAsked.isEmpty());
        feed(port, "-02.500");
        ScaleFixture.awaitTrue(() -> Dart.pushed.contains(pushed("-2.500")));
        // Four frames give three weight pushes, in order. The filter drops every other push to
        // Flutter.
        assertEquals(Arrays.asList(pushed("1.250"), pushed("1.250"), pushed("-2.500")),
                Dart.pushed.stream().filter(p -> p.startsWith(pushed(""))).collect(Collectors.toList()));
        // The unequal -2.500 frame does not ask the AI service a second time.
        assertEquals(1, aiAsked.size());

        SoundPool sounds = ReflectionHelpers.getField(ButtonSoundManager.getInstance(), "soundPool");
        // The fixture removed the saved sound status, and with none saved, tare plays the click.
        Dart.call("scaleTare", null);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button_click_sound));
        shadowOf(sounds).clearPlayed();
        // Turning the sound off takes effect on the very next call.
        SharedCacheUtil.getInstance().saveButtonClickSoundStatus(false);
        Dart.call("scaleClearZero", null);
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.button_click_sound));

        // Frames and commands share the device file, so the commands are its last 14 bytes: two
        // 7-byte commands in call order, tare then zero.
        byte[] written = Files.readAllBytes(port.toPath());
        byte[] commands = Arrays.copyOfRange(written, written.length - 14, written.length);
        byte[] expected = new byte[14];
        System.arraycopy(NoVoScale.CMD_TARE, 0, expected, 0, 7);
        System.arraycopy(NoVoScale.CMD_ZERO, 0, expected, 7, 7);
        assertArrayEquals(expected, commands);
    }
}
