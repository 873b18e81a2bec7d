// Stand-in for the iFlytek speech SDK (a cloud service with no key here): the synthesizer is
// created and initialises locally, but every synthesis needs the cloud, so it fails with a
// no-network error code, returned and also reported through onCompleted.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static final String TAG = "SpeechSynthesizer";

    // The cloud engine cannot be reached from here.
    private static final int ERROR_NO_NETWORK = 20001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private boolean destroyed = false;

    private SpeechSynthesizer() {
    }

    /** Init has nothing remote to do, so the listener hears SUCCESS on the main thread. */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.mainHandler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return synthesizer;
    }

    /** "params" with a null value clears every parameter set so far. */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        String description = destroyed
                ? "Synthesizer was destroyed"
                : "No network: the " + engineType() + " synthesis engine cannot be reached";
        SpeechError error = new SpeechError(ERROR_NO_NETWORK, description);
        if (Setting.isShowLog()) {
            Log.d(TAG, "startSpeaking failed: " + error.getPlainDescription(true) + ", text = " + text);
        }
        if (listener != null) {
            mainHandler.post(() -> listener.onCompleted(error));
        }
        return ERROR_NO_NETWORK;
    }

    /** Nothing ever plays. */
    public boolean isSpeaking() {
        return false;
    }

    public void stopSpeaking() {
    }

    public void destroy() {
        destroyed = true;
        params.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private String engineType() {
        String type = params.get("engine_type");
        return type == null ? "cloud" : type;
    }
}
