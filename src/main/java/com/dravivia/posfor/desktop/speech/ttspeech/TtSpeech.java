/*
 * Holds one LocalSpeech in a lazily created singleton and checks its availability before playback.
 * Callers therefore get false while onInit has not yet confirmed Chinese support, and can fall
 * back to another engine.
 */
package com.dravivia.posfor.desktop.speech.ttspeech;

import android.content.Context;

/**
 * <pre>
 *     desc   : 本地 TTS 语音播报
 * </pre>
 */
public class TtSpeech {

    /**
     * The nested holder class is initialised on the first get() call, so the instance is created
     * once without explicit locking.
     */
    private static class Holder {
        private static final TtSpeech speech = new TtSpeech();
    }

    public static TtSpeech get() {
        return Holder.speech;
    }

    private final LocalSpeech localSpeech;

    private TtSpeech() {
        localSpeech = LocalSpeech.build();
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        localSpeech.init(context);
    }

    /**
     * 播放 TTS 语音
     *
     * @param sentence
     * @return
     */
    public boolean startSpeaking(String sentence) {
        if (localSpeech.isAvailable()) {
            return localSpeech.speak(sentence);
        }
        return false;
    }

    /**
     * 释放
     */
    public void release() {
        localSpeech.release();
    }


    public void stopSpeak() {
        localSpeech.stopSpeak();
    }

}
