// Stand-in for the AI recognition SDK (not served by any registry): what the SDK reports back to
// the app.
package com.dravivia.ai.sdk.client.callback;

import com.dravivia.ai.sdk.aidl.AiErrorMessage;
import com.dravivia.ai.sdk.aidl.AiRecognitionResult;

import java.util.List;

public interface IDraviviaAIServiceCallback {

    void onInitSuccess();

    void onMessage(AiErrorMessage message);

    void onProgress(int current, int total);

    void onAiRecognitionResult(List<AiRecognitionResult> resultItems);

    void onAiModelProgress(String planCode, int progress);

    void onFaceRecognitionResult(String resultCode);
}
