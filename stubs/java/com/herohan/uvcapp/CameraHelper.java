// Stand-in for the UVC camera library (not served by any registry): attaches the video-class
// devices that UsbManager lists, opens one at the asked size and delivers blank NV21 frames.
package com.herohan.uvcapp;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the selected device, open state and preview size in fields and posts each state event to
 * the main looper. In this stub, frames are blank NV21 images produced by a timer thread, not
 * pictures from a camera. Added surfaces are only stored and never drawn to, unlike the library,
 * which shows the camera's preview on them.
 */
public class CameraHelper implements ICameraHelper {

    private static final String TAG = "CameraHelper";
    // The one frame format this stand-in offers.
    private static final int FRAME_TYPE_NV21 = 1;
    private static final List<Size> SUPPORTED_SIZES = Arrays.asList(
            new Size(FRAME_TYPE_NV21, 640, 480),
            new Size(FRAME_TYPE_NV21, 1280, 720),
            new Size(FRAME_TYPE_NV21, 1920, 1080));
    // About ten frames a second.
    private static final long FRAME_INTERVAL_MS = 100;
    // Blank NV21: black luma, neutral chroma.
    private static final byte BLANK_LUMA = 16;
    private static final byte BLANK_CHROMA = (byte) 128;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SurfaceTexture> surfaces = new CopyOnWriteArrayList<>();
    private CameraPreviewConfig previewConfig = new CameraPreviewConfig();
    private volatile StateCallback stateCallback;
    private volatile IFrameCallback frameCallback;
    private volatile UsbDevice openedDevice;
    private volatile Size previewSize;
    private volatile boolean cameraOpened;
    private Thread frameThread;

    /**
     * Attaches every video-class device that UsbManager lists, in device id order.
     */
    @Override
    public void setStateCallback(StateCallback callback) {
        stateCallback = callback;
        if (callback == null) {
            return;
        }
        List<UsbDevice> devices = new ArrayList<>();
        UsbManager usbManager = getUsbManager();
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (isVideoDevice(device)) {
                    devices.add(device);
                }
            }
        }
        devices.sort(Comparator.comparingInt(UsbDevice::getDeviceId));
        for (UsbDevice device : devices) {
            postEvent(cb -> cb.onAttach(device));
        }
    }

    /**
     * Opens the device when the app holds the USB permission for it, otherwise cancels.
     */
    @Override
    public void selectDevice(UsbDevice device) {
        UsbManager usbManager = getUsbManager();
        if (device == null || usbManager == null || !usbManager.hasPermission(device)) {
            Log.d(TAG, "selectDevice: no permission for " + device);
            postEvent(cb -> cb.onCancel(device));
            return;
        }
        if (cameraOpened) {
            closeCamera();
        }
        boolean isFirstOpen = openedDevice == null || !openedDevice.equals(device);
        openedDevice = device;
        postEvent(cb -> cb.onDeviceOpen(device, isFirstOpen));
    }

    @Override
    public void openCamera() {
        openCamera(SUPPORTED_SIZES.get(0));
    }

    @Override
    public void openCamera(Size size) {
        UsbDevice device = openedDevice;
        if (device == null) {
            Log.d(TAG, "openCamera: no device selected");
            return;
        }
        if (cameraOpened) {
            closeCamera();
        }
        previewSize = size != null ? size : SUPPORTED_SIZES.get(0);
        cameraOpened = true;
        Log.d(TAG, "openCamera " + previewSize);
        postEvent(cb -> cb.onCameraOpen(device));
    }

    /**
     * Stops the frames and reports onCameraClose; the device stays selected.
     */
    @Override
    public synchronized void closeCamera() {
        if (!cameraOpened) {
            return;
        }
        cameraOpened = false;
        frameCallback = null;
        if (frameThread != null) {
            frameThread.interrupt();
            frameThread = null;
        }
        UsbDevice device = openedDevice;
        postEvent(cb -> cb.onCameraClose(device));
    }

    @Override
    public boolean isCameraOpened() {
        return cameraOpened;
    }

    /**
     * Starts a background thread that hands a blank frame of the preview size to the frame
     * callback, while one is set, until the camera closes.
     */
    @Override
    public synchronized void startPreview() {
        if (!cameraOpened || frameThread != null) {
            return;
        }
        Size size = previewSize;
        frameThread = new Thread(() -> deliverFrames(size), "UvcFrames");
        frameThread.setDaemon(true);
        frameThread.start();
    }

    private void deliverFrames(Size size) {
        int lumaSize = size.width * size.height;
        byte[] frame = new byte[lumaSize * 3 / 2];
        Arrays.fill(frame, 0, lumaSize, BLANK_LUMA);
        Arrays.fill(frame, lumaSize, frame.length, BLANK_CHROMA);
        Thread self = Thread.currentThread();
        while (cameraOpened && !self.isInterrupted()) {
            IFrameCallback callback = frameCallback;
            if (callback != null) {
                callback.onFrame(ByteBuffer.wrap(frame).asReadOnlyBuffer());
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public Size getPreviewSize() {
        return cameraOpened ? previewSize : null;
    }

    @Override
    public List<Size> getSupportedSizeList() {
        return openedDevice != null ? new ArrayList<>(SUPPORTED_SIZES) : new ArrayList<>();
    }

    @Override
    public void addSurface(SurfaceTexture surface, boolean isRecordable) {
        if (surface != null && !surfaces.contains(surface)) {
            surfaces.add(surface);
        }
    }

    @Override
    public void removeSurface(SurfaceTexture surface) {
        surfaces.remove(surface);
    }

    @Override
    public CameraPreviewConfig getPreviewConfig() {
        return previewConfig;
    }

    @Override
    public void setPreviewConfig(CameraPreviewConfig config) {
        if (config != null) {
            previewConfig = config;
        }
        Log.d(TAG, "setPreviewConfig " + previewConfig);
    }

    /**
     * Frames are always NV21, whatever pixel format is asked.
     */
    @Override
    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        // The pixelFormat argument is ignored in this stub, so frames stay NV21; the library
        // delivers frames in the pixel format asked for.
        frameCallback = callback;
    }

    /**
     * Closes the camera; the helper then reports nothing more and forgets its device.
     */
    @Override
    public void release() {
        closeCamera();
        stateCallback = null;
        openedDevice = null;
    }

    private interface Event {
        void deliver(StateCallback callback);
    }

    // State events go to the callback set at the time they run, on the main looper.
    private void postEvent(Event event) {
        mainHandler.post(() -> {
            StateCallback callback = stateCallback;
            if (callback != null) {
                event.deliver(callback);
            }
        });
    }

    private static UsbManager getUsbManager() {
        return (UsbManager) Utils.getApp().getSystemService(Context.USB_SERVICE);
    }

    private static boolean isVideoDevice(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }
}
