/*
 * Flutter platform view that shows the AI camera feed in an AiCameraPreview. Creating it picks the
 * preview's view id from the viewType parameter, registers the preview with the AiService
 * singleton, sets a camera connect listener that applies the camera size once, starts the camera
 * preview when the surface exists, and starts a background HandlerThread whose Handler forwards
 * every message to AiService.onCameraFrameChanged. dispose stops the camera and then that thread.
 * The preview itself tells AiService to drop it when detached from its window.
 */
package com.dravivia.posfor.desktop.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravivia.ai.sdk.client.utils.MainHandler;
import com.dravivia.posfor.desktop.AiService;
import com.dravivia.posfor.desktop.R;
import com.dravivia.posfor.desktop.camara.CameraStateListener;
import com.dravivia.posfor.desktop.camara.CameraUsbUtils;
import com.dravivia.posfor.desktop.utils.MLog;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class AiView implements PlatformView {
    private static final String TAG = "AiView";

    private AiCameraPreview cameraPreview;

    AiView(@NonNull Context context, int id, @Nullable Map<String, Object> params) {
        MLog.d(TAG, "create 》》》params = " + params);
        cameraPreview = new AiCameraPreview(context);
        // Without params or without a viewType key the preview keeps its default id; viewType 1
        // selects shop_car_ai_view and any other value stock_car_ai_view.
        if (params != null && params.containsKey("viewType")) {
            // The cast unboxes an Integer, so a non-integer value throws ClassCastException and a
            // null value throws NullPointerException.
            int viewType = (int) params.get("viewType");
            if (viewType == 1) {
                cameraPreview.setId(R.id.shop_car_ai_view);
            } else {
                cameraPreview.setId(R.id.stock_car_ai_view);
            }
        }

        startAiCamera();
    }

    @NonNull
    @Override
    public View getView() {
        MLog.d(TAG, "getView 》》》");
        return cameraPreview;
    }

    @Override
    public void dispose() {
        MLog.d(TAG, "dispose 》》》");
        // Flutter calls dispose when the platform view is removed; the camera is stopped before
        // its background thread.
        stopAiCamera();
    }

    @Override
    public void onFlutterViewAttached(@NonNull View flutterView) {
        MLog.d(TAG, "onFlutterViewAttached 》》》");
        PlatformView.super.onFlutterViewAttached(flutterView);
    }

    @Override
    public void onFlutterViewDetached() {
        MLog.d(TAG, "onFlutterViewDetached 》》》");
        PlatformView.super.onFlutterViewDetached();
    }


    private void startAiCamera() {
        MLog.d(TAG, "startAiCamera 》》》");
        // The preview is handed to AiService before any camera work starts.
        AiService.getInstance().setAiCameraPreview(cameraPreview);
        CameraUsbUtils.getInstance().setCameraStateListener(new CameraStateListener() {
            @Override
            public void onConnect(String cameraId) {
                // After 100 ms on the main handler the listener clears itself, so later connects
                // do not reach it again, and then calls setCameraSize.
                MainHandler.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        CameraUsbUtils.getInstance().getCameraSize();
                        CameraUsbUtils.getInstance().setCameraStateListener(null);
                        CameraUsbUtils.getInstance().setCameraSize();
                    }
                }, 100);
            }
        });
        if (cameraPreview.isAvailable()) {
            CameraUsbUtils.getInstance().startCameraPreview(this.cameraPreview, mBackgroundHandler);
        } else {
            this.cameraPreview.setSurfaceTextureListener(surfaceTextureListener);
        }
        CameraUsbUtils.getInstance().setBackgroundHandler(mBackgroundHandler);
        startBackgroundThread();
    }

    private void stopAiCamera() {
        MLog.d(TAG, "stopAiCamera 》》》");
        CameraUsbUtils.getInstance().stopCamera();
        stopBackgroundThread();
    }


    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void startBackgroundThread() {
        MLog.d(TAG, "startBackgroundThread 》》》");
        mBackgroundThread = new HandlerThread("AiBackground");
        mBackgroundThread.start();
        // Each message delivered to this handler is handled on the AiBackground thread by
        // AiService.onCameraFrameChanged, not on the UI thread.
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                AiService.getInstance().onCameraFrameChanged(msg);
            }
        };
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopBackgroundThread() {
        MLog.d(TAG, "stopBackgroundThread 》》》");
        // quitSafely lets messages already due be handled before the looper stops, and join waits
        // for the thread to end; if the wait is interrupted, both fields keep their old values.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private HandlerThread mBackgroundThread;

    /**
     * A {@link Handler} for running tasks in the background.
     */
    private Handler mBackgroundHandler;


    /**预览控件的 Surface 监听*/
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Starts the preview once the surface exists, passing the background handler held at
            // that moment.
            CameraUsbUtils.getInstance().startCameraPreview(cameraPreview, mBackgroundHandler);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            CameraUsbUtils.getInstance().removePreview(surface);
            // Returning true lets TextureView release the SurfaceTexture itself once removePreview
            // has been given it.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
}
