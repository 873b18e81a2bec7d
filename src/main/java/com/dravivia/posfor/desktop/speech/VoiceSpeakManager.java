package com.dravivia.posfor.desktop.speech;

import android.content.Context;

import com.dravivia.posfor.desktop.speech.ttspeech.TtSpeech;
import com.dravivia.posfor.desktop.speech.xunfei.XunFeiTtsHandler;
import com.dravivia.posfor.desktop.utils.MLog;

/**
 * <pre>
 *     desc   : 语音播报 管理类
 * </pre>
 */
public class VoiceSpeakManager {

    private static final String TAG = "TTSManager";

    private XunFeiTtsHandler xunFeiTtsSpeech = null;
    private TtSpeech localTtsSpeech;

    // ----- TTS策略 -----
    // 默认使用系统TTS方案，当系统TTS初始化成功，且进行播报时返回状态成功，则使用系统TTS; 否则使用讯飞TTS
    private VoiceSpeakManager() {
        xunFeiTtsSpeech = XunFeiTtsHandler.getInstance();
        localTtsSpeech = TtSpeech.get();
    }


    private static VoiceSpeakManager instance;

    public static VoiceSpeakManager getInstance() {
        if (instance == null) {
            synchronized (VoiceSpeakManager.class) {
                if (instance == null) {
                    instance = new VoiceSpeakManager();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化sdk
     *
     * @param context
     */
    public void initSdk(Context context) {
        MLog.d(TAG, "initSdk 》》》");
        // ---初始化讯飞TTS
        xunFeiTtsSpeech.initSdk(context);
        // ---初始化本地 TTS
        localTtsSpeech.init(context);
    }

    /**
     * 播放 TTS 语音
     *
     * @param message
     */
    public void startSpeak(String message) {
        MLog.d(TAG, "startSpeak 》》》message = " + message);

        // The system engine is tried first. iFlytek runs only when it returns false: no confirmed
        // Chinese support, onInit not reached yet, or speak() not SUCCESS. If the system engine is
        // already speaking, this message is queued behind it.
        if (localTtsSpeech.startSpeaking(message)) {
            MLog.d(TAG, "startSpeak 》》》使用LocalTTS 语音播放成功 》》》");
        } else {
            MLog.d(TAG, "startSpeak 》》》使用LocalTTS 语音播放失败 》》》");

            // 使用 xunfei TTS 方式播放
            if (xunFeiTtsSpeech.startSpeak(message)) {
                MLog.d(TAG, "startSpeak 》》》使用xunFeiTTS 语音播放成功 》》》");
            } else {
                MLog.d(TAG, "startSpeak 》》》使用xunFeiTTS 语音播放失败 》》》");
            }
        }
    }

    /**
     * 停止语音播放
     */
    public void stopSpeak() {
        // Both engines are stopped, since either may be playing. Needs initSdk first, because the
        // system TextToSpeech is created there.
        localTtsSpeech.stopSpeak();
        xunFeiTtsSpeech.stopSpeak();
    }


    /**
     * 释放TTS，避免占用TTS资源
     */
    public void destroySdk() {
        MLog.d(TAG, "destroySdk 》》》");
        // Both releases share one try, so an exception from the first skips the iFlytek destroy.
        try {
            if (localTtsSpeech != null) {
                localTtsSpeech.release();
            }
            if (xunFeiTtsSpeech != null) {
                xunFeiTtsSpeech.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
