/*
 * Drives one USB camera through a single shared helper. startCameraPreview creates the helper,
 * reads the saved camera ids and registers callbacks. Each attached device goes through
 * selectDevice, which chooses the camera. onDeviceOpen then picks a resolution with
 * loadPreviewSize, and onCameraOpen starts preview, binds the main view and an optional second
 * view, and posts a copy of each frame to the background handler. switchCamera and setCameraSize
 * reopen by running startCameraPreview again, and stopCamera detaches the handler, listener and
 * main view; saved settings (ids, per-camera resolution, rotation, mirror) come from SPUtils.
 */
package com.dravivia.posfor.desktop.camara;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.herohan.uvcapp.CameraHelper;
import com.herohan.uvcapp.ICameraHelper;
import com.serenegiant.usb.Size;
import com.dravivia.posfor.desktop.common.SpKey;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraUsbUtils {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile CameraUsbUtils INSTANCE = null;
    private final static String TAG = CameraUsbUtils.class.getSimpleName();
    // USB摄像头操作类
    private ICameraHelper mCameraHelper;
    /**
     * Second preview view, set by cameraPreview; onCameraOpen attaches it too, and stopCamera
     * leaves it in place.
     */
    private TextureView mCameraView;
    /**
     * Main preview view from startCameraPreview, reused by switchCamera and setCameraSize when
     * they restart; stopCamera sets it to null.
     */
    private TextureView mCameraViewMain;

    /**
     * Read by the frame callback on every frame and set to null by stopCamera, so a change must be
     * visible across threads.
     */
    private volatile Handler mBackgroundHandler;

    // 获取USB设备列表
    private List<UsbDevice> usbDeviceList = new ArrayList<>();
    /**
     * The same list object is cleared and refilled by getCameraSize and returned to callers;
     * loadPreviewSize searches it.
     */
    private List<Size> cameraSizeList = new ArrayList<>();
    /**
     * Has the form deviceId_vendorId_productId, as built by fetchCameraList, and is saved under
     * keyUsbCamaraId.
     */
    private String currentCameraId;
    /**
     * Id of a device that selectDevice won't adopt as the main camera when no main id is saved.
     */
    private String faceCameraId;
    private CameraStateListener cameraStateListener;

    private CameraUsbUtils() {
    }

    public static CameraUsbUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (CameraUsbUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CameraUsbUtils();
                }
            }
        }
        return INSTANCE;
    }

    // 初始化
    public void startCameraPreview(TextureView mCameraView, Handler mBackgroundHandler) {
        // A restart releases the old helper, so its USB monitor, threads and callbacks don't pile up.
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
        mCameraHelper = new CameraHelper();
        // Empty unless the model is C50, since CameraIdUtil has no other defaults.
        currentCameraId = SPUtils.getInstance().getString(SpKey.keyUsbCamaraId, CameraIdUtil.getDefaultId(1));
        
        // usbDeviceList is cleared only below, so here it still holds the devices the previous
        // helper saw. On the first start it is empty and this check is skipped; on a restart a
        // saved id that is no longer attached gives way to the first listed device, and that
        // device's id is saved.
        List<String> list = fetchCameraList();
        if (CollectionUtils.isNotEmpty(list)) {
            if (!list.contains(currentCameraId)) {
                currentCameraId = list.get(0);
                SPUtils.getInstance().put(SpKey.keyUsbCamaraId, currentCameraId);
            }
        }
        faceCameraId = SPUtils.getInstance().getString(SpKey.keyFaceCamaraId, CameraIdUtil.getDefaultId(2));
        this.mBackgroundHandler = mBackgroundHandler;
        this.mCameraViewMain = mCameraView;
        // Emptied so the new helper's attach callbacks rebuild the list without duplicates.
        usbDeviceList.clear();
        // 旋转角度
        rotateBy();
        // 水平翻转
        flipHorizontally();
        // 注册回调
        mCameraHelper.setStateCallback(mStateListener);
    }

    // 为另一个视图添加预览
    public void cameraPreview(TextureView mCameraView, Handler mBackgroundHandler) {
        // Does nothing before startCameraPreview has created the helper.
        if (mCameraHelper == null) {
            return;
        }
        this.mBackgroundHandler = mBackgroundHandler;
        // Kept so that onCameraOpen also attaches this view when the camera opens later.
        this.mCameraView = mCameraView;
        // 获取支持格式中配置的目前尺寸
        Size previewSize = mCameraHelper.getPreviewSize();
        if (previewSize != null && mCameraView.getSurfaceTexture() != null) {
            int width = previewSize.width;
            int height = previewSize.height;
            // The view's buffers take the camera's preview size, e.g. 1600x1200.
            mCameraView.getSurfaceTexture().setDefaultBufferSize(width, height);
        }
        // 设置显示需要
        if (mCameraView != null && mCameraView.isAvailable() && mCameraView.getSurfaceTexture() != null) {
            //设置图像数据回显
            mCameraHelper.addSurface(mCameraView.getSurfaceTexture(), false);
        }
    }

    // 切换摄像头
    public void switchCamera(String currentId) {
        // The target camera is read from the id saved under keyUsbCamaraId, not from currentId,
        // which is only compared here; so the new id must be saved before the call.
        if (mCameraHelper != null && mCameraHelper.isCameraOpened() && currentId.equals(currentCameraId)) {
            return;
        }
        if (mCameraHelper != null) {
            mCameraHelper.closeCamera();
        }
        // The size of the camera before is not passed to the new one, which may not support it.
        cameraSize = null;
        startCameraPreview(mCameraViewMain, mBackgroundHandler);
    }

    // 重新打开相机以应用分辨率
    public void setCameraSize() {
        // On reopen, onDeviceOpen calls loadPreviewSize, which reads the newly saved resolution
        // for this camera.
        if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {
            mCameraHelper.closeCamera();
            startCameraPreview(mCameraViewMain, mBackgroundHandler);
        }
    }

    // Usb相机获取
    public List<String> fetchCameraList() {
        List<String> list = new ArrayList<>();
        for (UsbDevice usbCameraInfo : usbDeviceList) {
            // E.g. device 1002, vendor 1234 and product 5678 give "1002_1234_5678"; the list is
            // empty before any attach.
            String deviceId = usbCameraInfo.getDeviceId() + "_" + usbCameraInfo.getVendorId() + "_" + usbCameraInfo.getProductId();
            list.add(deviceId);
        }
        return list;
    }

    // 获取支持的格式
    public List<Size> getCameraSize() {
        // 获取支持的格式
        List<Size> list = mCameraHelper.getSupportedSizeList();
        if (list == null || list.isEmpty()) {
            // When the helper reports no sizes, the sizes found last time are returned unchanged.
            return cameraSizeList;
        }
        cameraSizeList.clear();
        // Only one format type is kept: that of the chosen cameraSize, or else that of the first
        // supported size. E.g. with sizes of types A and B, the first of type A and no choice yet,
        // only type-A sizes stay.
        int iType = cameraSize == null ? list.get(0).type : cameraSize.type;
        // 根据类型过滤格式
        for (Size size : list) {
            if (size.type == iType) {
                cameraSizeList.add(size);
            }
        }
        return cameraSizeList;
    }

    /**
     * Size passed to openCamera; null lets the helper choose, after which onCameraOpen records the
     * real preview size here. switchCamera and stopCamera reset it.
     */
    public Size cameraSize;

    // 默认获取摄像头的格式
    public void loadPreviewSize() {
        MLog.d(TAG, "loadPreviewSize:" + cameraSizeList);
        // Sets cameraSize to the entry in cameraSizeList matching the saved
        // "WxH", or 1600x1200.
        int w = CameraPreviewSize.width;
        int h = CameraPreviewSize.height;
        // 是否设置过分辨率
        String preview = SPUtils.getInstance().getString(SpKey.keyCamaraResolution + "_" + currentCameraId, "0");
        if (!StringUtil.isEmpty(preview)) {
            String[] split = preview.split("x");
            if (split.length > 1) {
                w = Integer.parseInt(split[0]);
                h = Integer.parseInt(split[1]);
            }
        }
        // 根据上次配置的
        for (Size size : cameraSizeList) {
            if ((size.width == w) && (size.height == h)) {
                cameraSize = size;
                break;
            }
        }
    }

    // 停止相机采集
    public void stopCamera() {
        try {
            // Cleared first so the frame callback stops posting before the camera closes.
            mBackgroundHandler = null;
            cameraStateListener = null;
            cameraSize = null;
            if (mCameraHelper != null) {
                MLog.d(TAG, "stopCamera 》》》closeCamera");
                mCameraHelper.closeCamera();
                // The main view is set to null only when its surface could be removed; the helper
                // itself stays until the next startCameraPreview releases it.
                if (mCameraViewMain != null && mCameraViewMain.getSurfaceTexture() != null) {
                    MLog.d(TAG, "stopCamera 》》》removeSurface");
                    mCameraHelper.removeSurface(mCameraViewMain.getSurfaceTexture());
                    mCameraViewMain = null;
                }
            }
            MLog.d(TAG, "stopCamera 》》》finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePreview(SurfaceTexture surfaceTexture) {
        try {
            // Null textures and a missing helper are ignored.
            if (mCameraHelper != null && surfaceTexture != null) {
                mCameraHelper.removeSurface(surfaceTexture);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBackgroundHandler(Handler mBackgroundHandler) {
        this.mBackgroundHandler = mBackgroundHandler;
    }

    public void setCameraStateListener(CameraStateListener cameraStateListener) {
        this.cameraStateListener = cameraStateListener;
    }

    // 获取当前摄像头ID
    public String getCurrentCameraId() {
        return currentCameraId;
    }

    public int rotation;

    //旋转角度
    public void rotateBy() {
        // Defaults to 180 degrees when no rotation is saved.
        rotation = SPUtils.getInstance().getInt(SpKey.keyCamaraRotation, 180);
        if (mCameraHelper != null) {
            mCameraHelper.setPreviewConfig(mCameraHelper.getPreviewConfig().setRotation(rotation));
        }
    }

    public boolean isMirror;

    // 镜像
    public void flipHorizontally() {
        // Defaults to no mirroring when nothing is saved.
        isMirror = SPUtils.getInstance().getBoolean(SpKey.keyCamaraMirror, false);
        if (mCameraHelper != null) {
            MLog.d(TAG, "CameraMirror:" + isMirror);
            if (isMirror) {
                mCameraHelper.setPreviewConfig(mCameraHelper.getPreviewConfig().setMirror(1));
            } else {
                mCameraHelper.getPreviewConfig().setMirror(0);
            }
        }
    }

    public boolean isCameraOpen() {
        return mCameraHelper != null && mCameraHelper.isCameraOpened();
    }

    // 选择USB设备
    private void selectDevice(final UsbDevice device) {
        // Same id format as fetchCameraList. onAttach adds the device before this call, so that
        // list already includes it.
        String cameraId = (device.getDeviceId() + "_" + device.getVendorId() + "_" + device.getProductId());
        MLog.d(TAG, "selectDevice:" + "device=" + device.getDeviceId() + " cameraId:" + cameraId);
        // Ids are matched by substring, not equality. With a saved id only the device containing
        // it (or, below, the same camera under a new device id) is opened; otherwise the first
        // device that is not the face camera is adopted.
        if (!StringUtil.isEmpty(currentCameraId) && currentCameraId.contains("_")) {
            // The device id changes when the camera is plugged in again or the machine restarts:
            // while no attached device has the saved id, the one with its vendor and product ids
            // is the saved camera, and its new id is saved.
            if (!fetchCameraList().contains(currentCameraId)
                    && cameraId.endsWith(currentCameraId.substring(currentCameraId.indexOf('_')))) {
                // E.g. saved "5_1234_5678" with no attached device of that id: the suffix from the
                // first '_' is "_1234_5678", device "9_1234_5678" ends with it, and becomes the
                // current, saved id.
                currentCameraId = cameraId;
                SPUtils.getInstance().put(SpKey.keyUsbCamaraId, currentCameraId);
            }
            if (cameraId.contains(currentCameraId)) {
                mCameraHelper.selectDevice(device);
            }
        } else {
            // With two cameras attached and a face id set, the device whose id contains the face
            // id is skipped, so the other one becomes current.
            if (StringUtil.isNotEmpty(faceCameraId)) {
                if (!cameraId.contains(faceCameraId)) {
                    currentCameraId = cameraId;
                    mCameraHelper.selectDevice(device);
                }
            } else {
                // Without any saved id each attached device is selected in turn, and
                // currentCameraId ends as the last one's id; it isn't saved.
                currentCameraId = cameraId;
                mCameraHelper.selectDevice(device);
            }
        }
    }

    // 监听
    private final ICameraHelper.StateCallback mStateListener = new ICameraHelper.StateCallback() {
        // Helper callbacks in order of a device's life: attach, device open, camera open, then
        // close and detach.
        @Override
        public void onAttach(UsbDevice device) {
            MLog.d(TAG, "onAttach:");
            // Added before selectDevice so the id lookups there can find this device.
            usbDeviceList.add(device);
            selectDevice(device);
        }

        @Override
        public void onDeviceOpen(UsbDevice device, boolean isFirstOpen) {
            MLog.d(TAG, "onDeviceOpen:");
            // A saved resolution takes effect only if it matches an entry of cameraSizeList;
            // otherwise the helper opens with its own default.
            loadPreviewSize();
            if (cameraSize != null) {
                mCameraHelper.openCamera(cameraSize);
            } else {
                mCameraHelper.openCamera();
            }
        }

        @Override
        public void onCameraOpen(UsbDevice cameraDevice) {
            MLog.d(TAG, "onCameraOpen:");
            mCameraHelper.startPreview();
            Size previewSize = mCameraHelper.getPreviewSize();
            if (previewSize != null) {
                // Records the default size on first open, so getCameraSize then filters by its
                // format type.
                if (cameraSize == null) {
                    cameraSize = previewSize;
                }
                int width = previewSize.width;
                int height = previewSize.height;
                if (mCameraViewMain != null && mCameraViewMain.getSurfaceTexture() != null) {
                    mCameraViewMain.getSurfaceTexture().setDefaultBufferSize(width, height);
                }
            }
            if (mCameraViewMain != null && mCameraViewMain.isAvailable() && mCameraViewMain.getSurfaceTexture() != null) {
                mCameraHelper.addSurface(mCameraViewMain.getSurfaceTexture(), false);
            }
            if (mCameraView != null && mCameraView.isAvailable() && mCameraView.getSurfaceTexture() != null) {
                //设置图像数据回显
                mCameraHelper.addSurface(mCameraView.getSurfaceTexture(), false);
            }
            // 帧数据拷贝后发送给后台线程，只保留最新一帧
            mCameraHelper.setFrameCallback(frame -> {
                // Read once on every frame, so stopCamera and setBackgroundHandler take effect from
                // the next frame, and a stop while this frame is handled can't null it here.
                Handler backgroundHandler = CameraUsbUtils.this.mBackgroundHandler;
                if (backgroundHandler == null) {
                    return;
                }
                // Copies all remaining bytes into a new array, so each message owns its data.
                int lumaSize = frame.remaining();
                byte[] bytes = new byte[lumaSize];
                frame.get(bytes, 0, lumaSize);
                // A frame the background thread hasn't handled yet is dropped, so frames never
                // queue up behind a slow consumer.
                backgroundHandler.removeMessages(1);
                Message msg = backgroundHandler.obtainMessage();
                msg.obj = bytes;
                msg.what = 1;
                // previewSize was read when the camera opened, so the sizes sent follow a
                // resolution change only after a reopen.
                msg.arg1 = previewSize.width;
                msg.arg2 = previewSize.height;
                backgroundHandler.sendMessage(msg);
            }, 3);
            // Told only after preview, surfaces and frame delivery are set up.
            if (cameraStateListener != null) {
                cameraStateListener.onConnect(currentCameraId);
            }
        }

        @Override
        public void onCameraClose(UsbDevice device) {
            MLog.d(TAG, "onCameraClose:");
            // Detaches the main view's surface; onCameraOpen adds it again on the next open.
            if (mCameraHelper != null && mCameraViewMain != null) {
                if ((mCameraViewMain != null) && (mCameraViewMain.getSurfaceTexture() != null)) {
                    mCameraHelper.removeSurface(mCameraViewMain.getSurfaceTexture());
                }
            }
        }

        @Override
        public void onDeviceClose(UsbDevice device) {
            MLog.d(TAG, "onDeviceClose:");
        }

        @Override
        public void onDetach(UsbDevice device) {
            MLog.d(TAG, "onDetach:");
        }

        @Override
        public void onCancel(UsbDevice device) {
            MLog.d(TAG, "onCancel:");
        }
    };
}
