/*
 * Starts the app, asks it through Dart to set up speech, and reports a successful init to the
 * system TextToSpeech with simplified Chinese available. Messages sent through startTextToSpeech
 * go to the system engine while it can speak. Once that engine is shut down, they go to
 * SpeechSynthesizer instead, whose requests are read back from its log entries.
 */
package com.dravivia.posfor.desktop.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.speech.tts.TextToSpeech;

import com.dravivia.posfor.desktop.Dart;
import com.dravivia.posfor.desktop.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    private ShadowTextToSpeech systemTts;

    /** The app starts speech; Android's speech service, which offers Chinese, connects. */
    @Before
    public void initSpeech() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.SIMPLIFIED_CHINESE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dart.call("initTextToSpeechSdk", null);
        // The app's engine is the last TextToSpeech created, once initTextToSpeechSdk has run.
        systemTts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Hands SUCCESS to the app's init listener, as Android would once the engine is ready.
        systemTts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private static void speak(String message) {
        Dart.call("startTextToSpeech", Collections.singletonMap("message", message));
    }

    /** What the iFlytek stand-in was asked to synthesise (it logs each refused request). */
    private static List<String> iFlytekAsked() {
        // Only entries starting with startSpeaking count; other entries under this tag are
        // ignored.
        return ShadowLog.getLogsForTag("SpeechSynthesizer").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("startSpeaking")).collect(Collectors.toList());
    }

    @Test
    public void theSystemEngineSpeaks() {
        speak("欢迎光临");
        assertEquals(Collections.singletonList("欢迎光临"), systemTts.getSpokenTextList());
        // While the system engine works, SpeechSynthesizer gets no request at all.
        assertTrue(iFlytekAsked().isEmpty());
    }

    @Test
    public void iFlytekOnlyWhenTheSystemEngineCannotSpeak() {
        // With the system engine shut down, the message goes to SpeechSynthesizer exactly once and
        // the system engine speaks nothing.
        ShadowTextToSpeech.getLastTextToSpeechInstance().shutdown();
        speak("欢迎光临");
        assertTrue(systemTts.getSpokenTextList().isEmpty());
        assertEquals(1, iFlytekAsked().size());
        // The request carries the message text unchanged.
        assertTrue(iFlytekAsked().get(0).endsWith("text = 欢迎光临"));
    }
}
