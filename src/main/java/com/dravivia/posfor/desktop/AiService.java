/*
 * Keeps one process-wide AI state. Camera frames enter through onCameraFrameChanged, where they
 * are converted from NV21 to a Bitmap and cropped, and the newest crop is kept in latestBitmap.
 * weightInfoChanged sends that crop for recognition once per stable positive weight, and
 * executeAiLearn sends it with a goods record for learning. Both paths read isAiSdkInitSuccess,
 * and while it is false they call the registered retry callback. setNv21ToBitmap must be called
 * before frames are used, or every frame is dropped.
 */
package com.dravivia.posfor.desktop;

import android.graphics.Bitmap;
import android.os.Message;

import com.dravivia.ai.sdk.aidl.AiGoodsBean;
import com.dravivia.ai.sdk.client.DraviviaAiSDK;
import com.dravivia.ai.sdk.common.NV21ToBitmap;
import com.dravivia.posfor.desktop.camara.PredictImageClipper;
import com.dravivia.posfor.desktop.ui.view.AiCameraPreview;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SafeUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AI 识别业务：摄像头帧转成裁剪后的图片，称重稳定时请求 SDK 识别，商品学习
 */
public class AiService {

    private static final String TAG = "AiService";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AiService instance;

    /**
     * Only read in this class; it is public because it is set from outside.
     */
    public final AtomicBoolean isAiSdkInitSuccess = new AtomicBoolean(false);

    private NV21ToBitmap nv21ToBitmap;
    private OnAiSDKInitRetryCallback onAiSDKInitRetryCallback;
    private AiCameraPreview aiCameraPreview;
    /**
     * 最新一帧，已按识别区域裁剪
     */
    private volatile Bitmap latestBitmap;
    /**
     * 上一次请求识别的稳定重量，重量变化或不稳定时清空
     */
    private double predictedWeight;

    public interface OnAiSDKInitRetryCallback {
        void onRetry();
    }

    private AiService() {
    }

    public static AiService getInstance() {
        if (instance == null) {
            synchronized (AiService.class) {
                if (instance == null) {
                    instance = new AiService();
                }
            }
        }
        return instance;
    }

    public void setNv21ToBitmap(NV21ToBitmap nv21ToBitmap) {
        this.nv21ToBitmap = nv21ToBitmap;
    }

    public void setOnAiSDKInitRetryCallback(OnAiSDKInitRetryCallback callback) {
        this.onAiSDKInitRetryCallback = callback;
    }

    /**
     * 把识别区域交给 SDK
     */
    public void updateCropSize() {
        DraviviaAiSDK.getInstance().updateCropSize(PredictImageClipper.checkPredictCropParam());
    }

    public void setAiCameraPreview(AiCameraPreview preview) {
        this.aiCameraPreview = preview;
    }

    /**
     * 只有当前的预览控件被移除时才忘掉它和它的画面
     */
    public void disposeView(AiCameraPreview preview) {
        if (aiCameraPreview == preview) {
            aiCameraPreview = null;
            latestBitmap = null;
        }
    }

    /**
     * 摄像头帧：obj 是 NV21 数据，arg1、arg2 是宽、高
     */
    public void onCameraFrameChanged(Message msg) {
        // With no converter, or an obj that is not a byte array, the frame is ignored and the
        // previous latestBitmap stays.
        if (nv21ToBitmap == null || !(msg.obj instanceof byte[])) {
            return;
        }
        Bitmap bitmap = nv21ToBitmap.nv21ToBitmap((byte[]) msg.obj, msg.arg1, msg.arg2);
        if (bitmap != null) {
            // Only the cropped image is kept; a null conversion leaves the last good frame in
            // place.
            latestBitmap = PredictImageClipper.cropBitmap(bitmap);
        }
    }

    /**
     * 重量稳定且大于 0 时，用最新一帧请求识别，同一稳定重量只请求一次
     */
    public void weightInfoChanged(boolean isStable, String weight) {
        double value = SafeUtil.toDouble(weight);
        // Example: stable 1.0, unstable 1.0, stable 1.0 asks twice, because the unstable reading
        // resets predictedWeight to 0; two stable 1.0 readings in a row ask once.
        if (!isStable || value <= 0) {
            predictedWeight = 0;
            return;
        }
        if (value == predictedWeight) {
            return;
        }
        if (!isAiSdkInitSuccess.get()) {
            MLog.d(TAG, "AI SDK 未初始化，请求初始化");
            // Recorded before the retry, so repeated stable readings of the same weight ask for
            // init only once.
            predictedWeight = value;
            if (onAiSDKInitRetryCallback != null) {
                onAiSDKInitRetryCallback.onRetry();
            }
            return;
        }
        Bitmap bitmap = latestBitmap;
        // predictedWeight is left unchanged here, so the next reading of the same weight tries
        // again once a frame exists.
        if (bitmap == null) {
            MLog.d(TAG, "没有摄像头画面，不识别");
            return;
        }
        predictedWeight = value;
        DraviviaAiSDK.getInstance().aiRecognition(bitmap);
    }

    /**
     * 用最新一帧学习商品，SDK 未就绪时同时请求初始化
     */
    public void executeAiLearn(AiGoodsBean goodsBean) {
        if (!isAiSdkInitSuccess.get() && onAiSDKInitRetryCallback != null) {
            onAiSDKInitRetryCallback.onRetry();
        }
        // The call is made even when the SDK is not ready or no frame has arrived yet.
        DraviviaAiSDK.getInstance().aiLearn(goodsBean, latestBitmap);
    }
}
