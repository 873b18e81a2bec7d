/*
 * Plays text through the Android system TextToSpeech engine. init creates the engine with this
 * object as its listener, and onInit later runs asynchronously and marks the engine usable only if
 * Chinese is reported as available. speak adds each text to the engine's queue with QUEUE_ADD and
 * reports only whether the request was accepted. speak, release and stopSpeak all use textToSpeech
 * directly, so init must run first.
 */
package com.dravivia.posfor.desktop.speech.ttspeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.dravivia.posfor.desktop.utils.MLog;

import java.util.Locale;

/**
 * <pre>
 *     desc   : 使用系统 TTS服务 进行语音播放
 * </pre>
 */
public class LocalSpeech implements TextToSpeech.OnInitListener {

    public static final String TAG = "LocalTTS";

    public static LocalSpeech build() {
        return new LocalSpeech();
    }

    private TextToSpeech textToSpeech;
    /**
     * Set only in onInit. It stays false until that callback arrives, and also stays false if
     * initialisation fails or Chinese is missing.
     */
    private boolean isAvailable = false;

    //调用播放方法后 立即返回的boolean只能表示是否播放成功 并不表示播放完成
    public boolean speak(final String text) {
        MLog.d(TAG, "speak 》》》LocalTTS 》》》text = " + text);
        // While an utterance is playing, the new text is queued behind it (QUEUE_ADD).
        if (textToSpeech.isSpeaking()) {
            MLog.d(TAG, "speak 》》》LocalTTS 》》》queued behind the text playing");
        }
        // The utterance id is the current time in milliseconds written in hex. For example, 4095
        // becomes "fff", so two calls in the same millisecond share an id.
        int code = textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, Long.toHexString(System.currentTimeMillis()));
        return code == TextToSpeech.SUCCESS;
    }

    public void init(Context context) {
        MLog.d(TAG, "init 》》》LocalTTS 》》》");
        textToSpeech = new TextToSpeech(context, this);
        //设置文本音调
        textToSpeech.setPitch(1.0F);
        //设置文本语速
        textToSpeech.setSpeechRate(1.0F);

    }

    /**
     * 初始化TTS中文语音
     *
     * @param status
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Log.d(TAG, "init tts success");
            int code = textToSpeech.isLanguageAvailable(Locale.CHINESE);
            Log.d(TAG, "support chinese " + code);
            // Only an exact LANG_AVAILABLE result counts. LANG_COUNTRY_AVAILABLE and
            // LANG_COUNTRY_VAR_AVAILABLE leave isAvailable false.
            if (code == TextToSpeech.LANG_AVAILABLE) {
                MLog.d(TAG, "TTS支持中文");
                textToSpeech.setLanguage(Locale.CHINESE);
                isAvailable = true;
            }
        } else {
            MLog.d(TAG, "init tts fail");
        }
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * The result of speak is dropped here, so callers of this method cannot tell whether the
     * engine accepted the text.
     */
    public void startSpeaking(String sentence) {
        speak(sentence);
    }

    // 停用本地TTS
    public void release() {
        textToSpeech.shutdown();
    }

    public void stopSpeak() {
        textToSpeech.stop();
    }
}
