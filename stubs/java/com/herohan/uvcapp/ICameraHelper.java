// Stand-in for the UVC camera library (not served by any registry): drives one USB camera and
// reports its attach/open/close events.
package com.herohan.uvcapp;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;

import java.util.List;

public interface ICameraHelper {

    void setStateCallback(StateCallback callback);

    void selectDevice(UsbDevice device);

    void openCamera();

    void openCamera(Size size);

    void closeCamera();

    boolean isCameraOpened();

    void startPreview();

    Size getPreviewSize();

    List<Size> getSupportedSizeList();

    void addSurface(SurfaceTexture surface, boolean isRecordable);

    void removeSurface(SurfaceTexture surface);

    CameraPreviewConfig getPreviewConfig();

    void setPreviewConfig(CameraPreviewConfig config);

    void setFrameCallback(IFrameCallback callback, int pixelFormat);

    void release();

    /**
     * Camera events, delivered on the main looper.
     */
    interface StateCallback {

        void onAttach(UsbDevice device);

        void onDeviceOpen(UsbDevice device, boolean isFirstOpen);

        void onCameraOpen(UsbDevice device);

        void onCameraClose(UsbDevice device);

        void onDeviceClose(UsbDevice device);

        void onDetach(UsbDevice device);

        void onCancel(UsbDevice device);
    }
}
