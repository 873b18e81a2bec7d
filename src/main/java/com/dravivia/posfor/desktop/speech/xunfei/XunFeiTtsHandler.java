/*
 * Plays text through the iFlytek cloud SpeechSynthesizer. initSdk first registers the app id with
 * SpeechUtility and then creates the synthesizer. startSpeak, stopSpeak and destroy check that
 * synthesizer for null, so before initSdk, or after initSdk with a null context, playback returns
 * false and stopping does nothing. Each startSpeak interrupts any speech in progress, resets and
 * reapplies every synthesis parameter through setParam, and starts synthesis with a listener that
 * logs playback events and records buffering and playing percentages.
 */
package com.dravivia.posfor.desktop.speech.xunfei;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.dravivia.posfor.desktop.utils.MLog;

/**
 * <pre>
 *     desc   : 讯飞 TTS 语音播放
 * </pre>
 */
public class XunFeiTtsHandler {

    private static final String TAG = "XunFeiTTS";

    private static final String APP_ID = "YOUR_APP_ID";

    private XunFeiTtsHandler() {
    }


    private static XunFeiTtsHandler instance;

    /**
     * Double-checked locking on the class. The constructor sets no state, so every SDK object is
     * created later in initSdk.
     */
    public static XunFeiTtsHandler getInstance() {
        if (instance == null) {
            synchronized (XunFeiTtsHandler.class) {
                if (instance == null) {
                    instance = new XunFeiTtsHandler();
                }
            }
        }
        return instance;
    }

    private SpeechSynthesizer mSpeechSynthesizer;
    // 缓冲进度
    private int mPercentForBuffering = 0;
    // 播放进度
    private int mPercentForPlaying = 0;
    // 当前合成文本
    private String mCurrentSpeakText;
    // 当前发言人
    private String mCurrentSpeakMan = "xiaolin";

    // 初始化监听器。
    private InitListener mSpeechSynthesizerInitListener = new InitListener() {

        // Only logs the result and sets no flag. startSpeak does not wait for this callback and
        // relies on the code returned by startSpeaking instead.
        @Override
        public void onInit(int code) {
            MLog.d(TAG, "InitListener init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                MLog.d(TAG, "初始化失败,错误码：" + code);
            } else {
                // 初始化成功，之后可以调用startSpeaking方法
                MLog.d(TAG, "初始化成功...");
            }
        }
    };


    /**
     * 声音合成监听
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            MLog.d(TAG, "开始播放");
        }

        @Override
        public void onSpeakPaused() {
            MLog.d(TAG, "暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            MLog.d(TAG, "继续播放");
        }

        // Buffering and playing percentages live in two fields, and each progress callback
        // overwrites only its own.
        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
            mPercentForBuffering = percent;
            String.format("缓冲进度为%d%%，播放进度为%d%%", mPercentForBuffering, mPercentForPlaying);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            mPercentForPlaying = percent;
            String.format("缓冲进度为%d%%，播放进度为%d%%", mPercentForBuffering, mPercentForPlaying);
        }

        // A null error means playback finished normally. Otherwise the SDK's readable description
        // of the error is logged.
        @Override
        public void onCompleted(SpeechError error) {
            if (error == null) {
                MLog.d(TAG, "播放完成");
            } else if (error != null) {
                MLog.d(TAG, error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 初始化sdk
     *
     * @param context
     */
    public void initSdk(Context context) {
        MLog.d(TAG, "initSdk 》》》讯飞TTS 》》》");
        // With a null context nothing is created, so mSpeechSynthesizer stays null and later
        // startSpeak calls return false.
        if (context == null) {
            return;
        }
        // SpeechUtility is set up before createSynthesizer runs, and it is given the application
        // context rather than the caller's context.
        SpeechUtility.createUtility(context.getApplicationContext(), "appid=" + APP_ID);
        //sdk调试日志
        Setting.setShowLog(true);
        // 1.创建SpeechSynthesizer对象
        mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(context, mSpeechSynthesizerInitListener);
        MLog.d(TAG, "讯飞语音SDK初始化完成");
    }


    /**
     * 播放语音
     */
    public boolean startSpeak(String message) {
        MLog.d(TAG, "startSpeak 》》》讯飞TTS 》》》message = " + message);
        // A false result here reaches VoiceSpeakManager, which then logs that both engines failed.
        if (null == mSpeechSynthesizer) {
            //创建合成失败
            MLog.d(TAG, "语音合成对象未创建，播放失败");
            return false;
        }
        // 记录当前合成文本
        mCurrentSpeakText = message;
        // 正在播放时先停止
        if (mSpeechSynthesizer.isSpeaking()) {
            // Unlike the system engine, which queues new text, this engine cuts off the message
            // playing. setParam then clears and reapplies all parameters, so every call starts
            // from the same settings.
            mSpeechSynthesizer.stopSpeaking();
        }
        // 2.设置参数
        setParam();
        // 3.开始合成
        int code = mSpeechSynthesizer.startSpeaking(message, mTtsListener);
        // Only the code returned when synthesis is requested is checked. Errors during playback
        // arrive later in onCompleted and do not change this result.
        if (code != ErrorCode.SUCCESS) {
            MLog.d(TAG, "语音合成失败,错误码: " + code);
            return false;
        } else {
            MLog.d(TAG, "语音合成播放成功");
            return true;
        }
    }

    /**
     * 停止播放
     */
    public void stopSpeak() {
        if (null != mSpeechSynthesizer) {
            mSpeechSynthesizer.stopSpeaking();
        }
    }

    /**
     * 退出时释放连接
     */
    public void destroy() {
        // Playback is stopped before the synthesizer is destroyed, which releases its connection
        // on exit.
        if (null != mSpeechSynthesizer) {
            // 退出时释放连接
            mSpeechSynthesizer.stopSpeaking();
            mSpeechSynthesizer.destroy();
        }
    }

    /**
     * 配置语音合成参数
     */
    private void setParam() {
        // 清空参数
        mSpeechSynthesizer.setParameter("params", null);
        // 设置云端合成引擎
        mSpeechSynthesizer.setParameter("engine_type", "cloud");
        // 设置发音人
        mSpeechSynthesizer.setParameter("voice_name", mCurrentSpeakMan);
        // 设置语速
        mSpeechSynthesizer.setParameter("speed", "50");
        // 设置音调
        mSpeechSynthesizer.setParameter("pitch", "50");
        // 设置音量
        mSpeechSynthesizer.setParameter("volume", "100");
        // 设置播放器音频流类型
        mSpeechSynthesizer.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        mSpeechSynthesizer.setParameter("request_audio_focus", "true");
        // 设置音频格式
        mSpeechSynthesizer.setParameter("audio_format", "pcm");
        // 设置音频保存路径
        mSpeechSynthesizer.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/.msc/tts.pcm");
    }
}
