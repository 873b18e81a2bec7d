// Stand-in for the AI recognition SDK (not served by any registry): init always succeeds, learning
// keeps the goods in memory, and recognising a frame answers the learned goods, newest first.
package com.dravivia.ai.sdk.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dravivia.ai.sdk.aidl.AiGoodsBean;
import com.dravivia.ai.sdk.aidl.AiRecognitionResult;
import com.dravivia.ai.sdk.aidl.DraviviaAiConfig;
import com.dravivia.ai.sdk.client.callback.IDraviviaAIServiceCallback;
import com.dravivia.ai.sdk.client.commons.enums.AiSettingType;
import com.dravivia.ai.sdk.client.model.CropSize;
import com.dravivia.ai.sdk.client.utils.MLog;
import com.dravivia.ai.sdk.client.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DraviviaAiSDK {

    private static final String TAG = "DraviviaAiSDK";
    private static volatile DraviviaAiSDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Learned goods codes, newest first.
    private final LinkedList<String> learnedCodes = new LinkedList<>();
    private volatile IDraviviaAIServiceCallback callback;
    private volatile DraviviaAiConfig config;
    private volatile CropSize cropSize;

    private DraviviaAiSDK() {
    }

    public static DraviviaAiSDK getInstance() {
        if (instance == null) {
            synchronized (DraviviaAiSDK.class) {
                if (instance == null) {
                    instance = new DraviviaAiSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the config and callback and answers onInitSuccess on the main looper.
     */
    public void initAiService(Context context, DraviviaAiConfig config, IDraviviaAIServiceCallback callback) {
        MLog.d(TAG, "initAiService " + config);
        this.config = config;
        this.callback = callback;
        mainHandler.post(() -> {
            // An unInitAiService or a newer init in between leaves this answer out.
            if (this.callback == callback && callback != null) {
                callback.onInitSuccess();
            }
        });
    }

    public void unInitAiService() {
        MLog.d(TAG, "unInitAiService");
        callback = null;
        config = null;
    }

    public boolean isSupportTurboMode() {
        return true;
    }

    /**
     * Hands the crop area of the recognition frames to the SDK.
     */
    public void updateCropSize(CropSize cropSize) {
        this.cropSize = cropSize;
        MLog.d(TAG, "updateCropSize " + cropSize);
    }

    /**
     * Learns the goods shown in the frame. A goods code learned again moves to the front.
     */
    public void aiLearn(AiGoodsBean goods, Bitmap bitmap) {
        if (goods == null || StringUtils.isEmpty(goods.getGoodsCode())) {
            MLog.d(TAG, "aiLearn: no goods code, nothing learned");
            return;
        }
        synchronized (learnedCodes) {
            learnedCodes.remove(goods.getGoodsCode());
            learnedCodes.addFirst(goods.getGoodsCode());
        }
        MLog.d(TAG, "aiLearn " + goods.getGoodsCode());
    }

    /**
     * Recognises the frame and answers onAiRecognitionResult on the calling thread with the
     * learned goods, newest first, at most the configured output count.
     */
    public void aiRecognition(Bitmap bitmap) {
        IDraviviaAIServiceCallback currentCallback = callback;
        DraviviaAiConfig currentConfig = config;
        if (currentCallback == null || currentConfig == null) {
            MLog.d(TAG, "aiRecognition: service not initialised");
            return;
        }
        if (bitmap == null) {
            MLog.d(TAG, "aiRecognition: no frame");
            return;
        }
        List<AiRecognitionResult> results = new ArrayList<>();
        synchronized (learnedCodes) {
            for (String code : learnedCodes) {
                if (results.size() >= currentConfig.getOutputResultNumber()) {
                    break;
                }
                results.add(new AiRecognitionResult(code));
            }
        }
        MLog.d(TAG, "aiRecognition " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + results.size());
        currentCallback.onAiRecognitionResult(results);
    }

    public void openAiSetting(AiSettingType type, Bundle extras) {
        Log.i(TAG, "openAiSetting " + type);
    }

    public void showPluginInstallDialog(Activity activity) {
        Log.i(TAG, "showPluginInstallDialog");
    }

    public void showPluginUpgradeDialog(Activity activity) {
        Log.i(TAG, "showPluginUpgradeDialog");
    }
}
