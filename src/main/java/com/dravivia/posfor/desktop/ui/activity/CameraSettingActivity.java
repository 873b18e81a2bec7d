/*
 * Lets the user set up the USB camera: it shows a live preview, a draggable four-corner crop
 * region, and dropdowns for rotation, camera and resolution plus a mirror switch, writing each
 * choice to SPUtils and asking the CameraUsbUtils singleton to apply it. initViews restores the
 * saved crop corners and rotation, wires the controls and then calls startCamera, whose connect
 * listener fills the camera and resolution lists once a camera reports in. Rotation and mirror
 * changes are ignored until that connect sets isCameraConnect. Crop corners are saved on pause,
 * and the preview is removed and the camera stopped on destroy.
 */
package com.dravivia.posfor.desktop.ui.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.serenegiant.usb.Size;
import com.suke.widget.SwitchButton;
import com.dravivia.ai.sdk.client.utils.ListUtils;
import com.dravivia.posfor.desktop.R;
import com.dravivia.posfor.desktop.camara.CameraStateListener;
import com.dravivia.posfor.desktop.camara.CameraUsbUtils;
import com.dravivia.posfor.desktop.camara.CropView;
import com.dravivia.posfor.desktop.camara.PredictImageClipper;
import com.dravivia.posfor.desktop.common.SpKey;
import com.dravivia.posfor.desktop.ui.view.PullDownCheckView;
import com.dravivia.posfor.desktop.common.thread.MainHandler;
import com.dravivia.posfor.desktop.utils.StringUtil;

import java.util.List;

public class CameraSettingActivity extends BaseActivity {

    /**
     * 识别根据一照片裁剪
     */
    private CropView cropView;

    /**
     * 镜像切换按钮
     */
    private SwitchButton switchCameraMirror;


    /**
     * 摄像头连接状态
     */
    private boolean isCameraConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_camera_setting);
        initViews();
    }

    private void initViews() {
        // Back only finishes the activity; the crop corners are still saved because finishing
        // passes through onPause.
        findViewById(R.id.btnBack).setOnClickListener(v -> {
            finish();
        });


        textureView = findViewById(R.id.svPreview);
        cropView = findViewById(R.id.cropImageView);


        // Each corner coordinate is read on its own, and the check below treats -1 as not saved,
        // so the crop view keeps its own start points unless all eight values were stored by
        // saveSetting.
        int leftTopX = SPUtils.getInstance().getInt("leftTopPointX");
        int leftTopY = SPUtils.getInstance().getInt("leftTopPointY");
        int rightTopX = SPUtils.getInstance().getInt("rightTopPointX");
        int rightTopY = SPUtils.getInstance().getInt("rightTopPointY");
        int rightBottomX = SPUtils.getInstance().getInt("rightBottomPointX");
        int rightBottomY = SPUtils.getInstance().getInt("rightBottomPointY");
        int leftBottomX = SPUtils.getInstance().getInt("leftBottomPointX");
        int leftBottomY = SPUtils.getInstance().getInt("leftBottomPointY");

        PredictImageClipper.checkPredictCropParam();
        if (leftTopX != -1 && leftTopY != -1 && rightTopX != -1 && rightTopY != -1
                && rightBottomX != -1 && rightBottomY != -1 && leftBottomX != -1 && leftBottomY != -1) {
            // Corners go in the order left-top, right-top, right-bottom, left-bottom, the same
            // order saveSetting reads them back in.
            Point[] points = new Point[4];
            points[0] = new Point(leftTopX, leftTopY);
            points[1] = new Point(rightTopX, rightTopY);
            points[2] = new Point(rightBottomX, rightBottomY);
            points[3] = new Point(leftBottomX, leftBottomY);
            cropView.setupInitPoints(points);
        }

        // Falls back to 180 when no rotation has been saved; the value becomes the dropdown's
        // initial text.
        int cameraAngle = SPUtils.getInstance().getInt(SpKey.keyCamaraRotation, 180);

        PullDownCheckView pdcCameraRotation = findViewById(R.id.pdcvCameraRotation);
        // Item ids equal the angles, so onSelected can store m.getId() directly as the rotation,
        // e.g. choosing "270" saves 270.
        pdcCameraRotation.setCheckItemDatas(new long[]{0, 90, 180, 270}, new String[]{"0", "90", "180", "270"});
        pdcCameraRotation.setContentDefaultText(String.valueOf(cameraAngle));
        pdcCameraRotation.setContentDefaultTextColor(Color.parseColor("#454A4E"));
        pdcCameraRotation.setSelectedTextColor(Color.parseColor("#454A4E"));
        pdcCameraRotation.onReset();
        pdcCameraRotation.setOnSelectCallback(new PullDownCheckView.OnSelectCallback() {
            @Override
            public void onSelected(PullDownCheckView.CheckViewModel m) {
                // Before the first connect a choice is neither saved nor applied.
                if (!isCameraConnect) {
                    return;
                }
                long cameraRotation = m.getId();
                // rotateBy is given no angle, so the new rotation is written to the settings
                // before it is called.
                SPUtils.getInstance().put(SpKey.keyCamaraRotation, (int) cameraRotation);
                CameraUsbUtils.getInstance().rotateBy();
            }
        });


        switchCameraMirror = findViewById(R.id.switchCameraMirror);
        // The switch starts from the saved mirror flag, or off when none was saved.
        switchCameraMirror.setChecked(SPUtils.getInstance().getBoolean(SpKey.keyCamaraMirror, false));
        switchCameraMirror.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(!isCameraConnect){
                    return;
                }
                // With the camera open the flag is saved and setCameraSize is called to apply it;
                // otherwise a failure toast is shown and the switch is turned back so it matches
                // the saved flag.
                if (CameraUsbUtils.getInstance().isCameraOpen()) {
                    SPUtils.getInstance().put(SpKey.keyCamaraMirror, isChecked);
                    CameraUsbUtils.getInstance().setCameraSize();
                } else {
                    Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
                    switchCameraMirror.setChecked(!isChecked);
                }
            }
        });

        // The camera starts last, after every control has its listener.
        startCamera();
    }


    /**
     * 预览控件
     */
    private TextureView textureView;

    /**
     * The connect listener is set before the preview starts; the preview then starts at once if
     * the TextureView already has a surface, or later from onSurfaceTextureAvailable.
     */
    private void startCamera() {
        CameraUsbUtils.getInstance().setCameraStateListener(new CameraStateListener() {
            @Override
            public void onConnect(String cameraId) {
                // After a 100 ms delay on the main handler, the listener is cleared. This means
                // only the first connect fills the camera list; a camera switch sets a listener of
                // its own that fills the resolution list again.
                isCameraConnect = true;
                MainHandler.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        CameraUsbUtils.getInstance().setCameraStateListener(null);
                        // The camera list is filled before the resolution list, which uses the id
                        // CameraUsbUtils reports as current.
                        setupCameraSelect();
                        setupCameraResolution(CameraUsbUtils.getInstance().getCurrentCameraId());
                    }
                }, 100);
            }
        });
        if (textureView.isAvailable()) {
            CameraUsbUtils.getInstance().startCameraPreview(textureView, null);
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * 预览控件的 Surface 监听
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // This listener is only installed by startCamera when no surface existed yet, so this
            // is where that delayed preview start happens.
            CameraUsbUtils.getInstance().startCameraPreview(textureView, null);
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


    /**
     * Fills the camera dropdown from fetchCameraList: item names are the camera ids and item ids
     * run 1..n, e.g. two cameras give ids 1 and 2; selection later works by name, not by item id.
     */
    private void setupCameraSelect() {
        String currentId = CameraUsbUtils.getInstance().getCurrentCameraId();
        PullDownCheckView pdcCameraSelect = findViewById(R.id.pdcvCameraSelect);
        // Returns early when the layout has no such view.
        if (pdcCameraSelect == null) {
            return;
        }
        List<String> cameraList = CameraUsbUtils.getInstance().fetchCameraList();
        int size = cameraList.size();
        String[] itemNames = new String[size];
        long[] itemIds = new long[size];
        for (int i = 0; i < size; i++) {
            itemIds[i] = i + 1;
        }
        pdcCameraSelect.setCheckItemDatas(itemIds, cameraList.toArray(itemNames));
        // When no current camera id is reported, the first listed camera is shown; with an empty
        // list the text stays empty.
        if ("".equals(currentId)) {
            if (size > 0) {
                currentId = cameraList.get(0);
            } else {
                currentId = "";
            }
        }
        pdcCameraSelect.setContentDefaultText(currentId);
        pdcCameraSelect.setContentDefaultTextColor(Color.parseColor("#454A4E"));
        pdcCameraSelect.setSelectedTextColor(Color.parseColor("#454A4E"));
        pdcCameraSelect.onReset();
        pdcCameraSelect.setOnSelectCallback(new PullDownCheckView.OnSelectCallback() {
            @Override
            public void onSelected(PullDownCheckView.CheckViewModel m) {
                // The chosen camera id is saved as the USB camera setting before the switch is
                // requested.
                String id = m.getItemName();
                SPUtils.getInstance().put(SpKey.keyUsbCamaraId, id);
                // The resolution list, and the key a choice is saved under, follow the new camera
                // once it connects.
                CameraUsbUtils.getInstance().setCameraStateListener(cameraId -> MainHandler.postDelay(() -> setupCameraResolution(cameraId), 100));
                // switchCamera runs after the listener above is in place, so that listener handles
                // the new camera's connect.
                CameraUsbUtils.getInstance().switchCamera(id);
            }
        });
    }


    /**
     * Builds the resolution dropdown for the given camera id; the selection callback captures id,
     * so each camera's choice is saved under its own key. Nothing changes, visibility included,
     * unless getCameraSize returns entries.
     */
    private void setupCameraResolution(String id) {
        LinearLayout layoutCameraResolution = findViewById(R.id.layoutCameraResolution);
        PullDownCheckView pdcCameraResolution = findViewById(R.id.pdcvCameraResolution);
        Size cameraSize = CameraUsbUtils.getInstance().cameraSize;
        String currentSize = "";
        // currentSize is the active size as "WxH", e.g. 1280x720, or stays empty when cameraSize
        // is null.
        if (cameraSize != null) {
            currentSize = cameraSize.width + "x" + cameraSize.height;
        }
        List<Size> cameraSizes = CameraUsbUtils.getInstance().getCameraSize();
        if (ListUtils.isNotEmpty(cameraSizes)) {
            int count = cameraSizes.size();
            layoutCameraResolution.setVisibility(View.VISIBLE);
            String[] itemNames = new String[count];
            long[] itemIds = new long[count];
            for (int i = 0; i < count; i++) {
                // Item ids run 1..n in list order and names use the same WxH text as currentSize,
                // e.g. sizes 640x480 and 1920x1080 become ids 1 and 2.
                itemIds[i] = i + 1;
                itemNames[i] = cameraSizes.get(i).width + "x" + cameraSizes.get(i).height;
            }
            pdcCameraResolution.setCheckItemDatas(itemIds, itemNames);
            // Shows the active size, or the first listed size when none is active.
            pdcCameraResolution.setContentDefaultText(StringUtil.isEmpty(currentSize) ? itemNames[0] : currentSize);
            pdcCameraResolution.setContentDefaultTextColor(Color.parseColor("#454A4E"));
            pdcCameraResolution.setSelectedTextColor(Color.parseColor("#454A4E"));
            pdcCameraResolution.onReset();
            pdcCameraResolution.setOnSelectCallback(new PullDownCheckView.OnSelectCallback() {
                @Override
                public void onSelected(PullDownCheckView.CheckViewModel m) {
                    String selectSize = m.getItemName();
                    // Stored per camera, e.g. camera id X with choice 1920x1080 saves "1920x1080"
                    // under keyCamaraResolution + "_X"; setCameraSize is then asked to apply it.
                    SPUtils.getInstance().put(SpKey.keyCamaraResolution + "_" + id, selectSize);
                    CameraUsbUtils.getInstance().setCameraSize();
                }
            });
        }
    }


    /**
     * 更新设置
     */
    private void saveSetting() {
        // Writes only when a corner was dragged, so opening and leaving the screen keeps the
        // previously saved crop; the crop view's width and height are stored alongside the four
        // corners.
        if (cropView != null && cropView.isDragged) {
            Point leftTopPoint = cropView.getLeftTopPoint();
            Point rightTopPoint = cropView.getRightTopPoint();
            Point rightBottomPoint = cropView.getRightBottomPoint();
            Point leftBottomPoint = cropView.getLeftBottomPoint();
            SPUtils.getInstance().put("leftTopPointX", leftTopPoint.x);
            SPUtils.getInstance().put("leftTopPointY", leftTopPoint.y);
            SPUtils.getInstance().put("rightTopPointX", rightTopPoint.x);
            SPUtils.getInstance().put("rightTopPointY", rightTopPoint.y);
            SPUtils.getInstance().put("rightBottomPointX", rightBottomPoint.x);
            SPUtils.getInstance().put("rightBottomPointY", rightBottomPoint.y);
            SPUtils.getInstance().put("leftBottomPointX", leftBottomPoint.x);
            SPUtils.getInstance().put("leftBottomPointY", leftBottomPoint.y);

            int cropViewWidth = cropView.getViewWidth();
            int cropViewHeight = cropView.getViewHeight();
            SPUtils.getInstance().put("cropViewWith", cropViewWidth);
            SPUtils.getInstance().put("cropViewHeight", cropViewHeight);
        }
    }

    @Override
    protected void onPause() {
        // Saving here covers leaving the screen by the back button or any other way, since each
        // passes through onPause.
        saveSetting();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The preview surface is removed from the camera before the camera is stopped.
        CameraUsbUtils.getInstance().removePreview(textureView.getSurfaceTexture());
        CameraUsbUtils.getInstance().stopCamera();
        super.onDestroy();
    }
}
