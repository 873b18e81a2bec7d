/*
 * Cuts a four-cornered region out of a camera bitmap, using corner points and a crop-view size
 * kept in SPUtils preferences. checkPredictCropParam reads the stored values and returns them raw
 * as a CropSize, logging them on the way. cropBitmap reads the same keys and rescales each corner
 * from crop-view coordinates to bitmap pixels. It then takes the corners' bounding box and builds
 * a path relative to that box, which it hands to ImageCropUtil.clipPathShape. Corners that were
 * never stored default to the full frame given by the CameraPreviewSize width and height.
 */
package com.dravivia.posfor.desktop.camara;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;

import com.blankj.utilcode.util.SPUtils;
import com.dravivia.ai.sdk.client.model.CropSize;
import com.dravivia.posfor.desktop.utils.ImageCropUtil;
import com.dravivia.posfor.desktop.utils.MLog;

public class PredictImageClipper {

    private static final String TAG = "PredictImageClipper";

    /**
     * The crop-view size is read with no explicit default here, while cropBitmap reads the same
     * keys with -1 as its default. Both methods spell the width key "cropViewWith", and whatever
     * stores it must use that same spelling.
     */
    public static CropSize checkPredictCropParam () {
        int leftTopPointX = SPUtils.getInstance().getInt("leftTopPointX", 0);
        int leftTopPointY = SPUtils.getInstance().getInt("leftTopPointY", 0);
        int rightTopPointX = SPUtils.getInstance().getInt("rightTopPointX", CameraPreviewSize.width);
        int rightTopPointY = SPUtils.getInstance().getInt("rightTopPointY", 0);
        int rightBottomPointX = SPUtils.getInstance().getInt("rightBottomPointX", CameraPreviewSize.width);
        int rightBottomPointY = SPUtils.getInstance().getInt("rightBottomPointY", CameraPreviewSize.height);
        int leftBottomPointX = SPUtils.getInstance().getInt("leftBottomPointX", 0);
        int leftBottomPointY = SPUtils.getInstance().getInt("leftBottomPointY", CameraPreviewSize.height);
        int cropViewWidth = SPUtils.getInstance().getInt("cropViewWith");
        int cropViewHeight = SPUtils.getInstance().getInt("cropViewHeight");

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("检查预测业务图像裁剪区域 》》》》\n");
        stringBuilder.append("leftTopPointX").append("=").append(leftTopPointX).append(",").append("leftTopPointY").append("=").append(leftTopPointY).append("\n");
        stringBuilder.append("rightTopPointX").append("=").append(rightTopPointX).append(",").append("rightTopPointY").append("=").append(rightTopPointY).append("\n");
        stringBuilder.append("rightBottomPointX").append("=").append(rightBottomPointX).append(",").append("rightBottomPointY").append("=").append(rightBottomPointY).append("\n");
        stringBuilder.append("leftBottomPointX").append("=").append(leftBottomPointX).append(",").append("leftBottomPointY").append("=").append(leftBottomPointY).append("\n");
        stringBuilder.append("cropViewWith").append("=").append(cropViewWidth).append(",").append("cropViewHeight").append("=").append(cropViewHeight).append("\n");
        MLog.d(TAG, stringBuilder.toString());

        // The points are returned unscaled, in the crop view's coordinates rather than the
        // bitmap's.
        return new CropSize(leftTopPointX, leftTopPointY,
                rightTopPointX, rightTopPointY,
                rightBottomPointX, rightBottomPointY,
                leftBottomPointX, leftBottomPointY,
                cropViewWidth, cropViewHeight);
    }

    /**
     * 按照指定边角裁剪原始Bitmap
     */
    public static Bitmap cropBitmap (Bitmap originBitmap) {
        // Passing null means the caller is not told where the cropped box sits in the original
        // bitmap.
        return cropBitmap(originBitmap, null);
    }

    /**
     * shareOffsetPoint, when not null, is overwritten with the bounding box's top-left corner in
     * bitmap pixels.
     */
    public static Bitmap cropBitmap (Bitmap originBitmap, Point shareOffsetPoint) {
        int leftTopPointX = SPUtils.getInstance().getInt("leftTopPointX", 0);
        int leftTopPointY = SPUtils.getInstance().getInt("leftTopPointY", 0);
        int rightTopPointX = SPUtils.getInstance().getInt("rightTopPointX", CameraPreviewSize.width);
        int rightTopPointY = SPUtils.getInstance().getInt("rightTopPointY", 0);
        int rightBottomPointX = SPUtils.getInstance().getInt("rightBottomPointX", CameraPreviewSize.width);
        int rightBottomPointY = SPUtils.getInstance().getInt("rightBottomPointY", CameraPreviewSize.height);
        int leftBottomPointX = SPUtils.getInstance().getInt("leftBottomPointX", 0);
        int leftBottomPointY = SPUtils.getInstance().getInt("leftBottomPointY", CameraPreviewSize.height);

        int cropViewWidth = SPUtils.getInstance().getInt("cropViewWith", -1);
        int cropViewHeight = SPUtils.getInstance().getInt("cropViewHeight", -1);
        // -1 for either view dimension marks an area that was never adjusted, and the same bitmap
        // instance comes back uncropped.
        if (cropViewWidth == -1 || cropViewHeight == -1) {//还未调整过裁剪区域
            return originBitmap;
        }

        int srcBWidth = originBitmap.getWidth();
        int srcBHeight = originBitmap.getHeight();
        double widthRatio = 1.0F;
        double heightRatio = 1.0F;
        if (cropViewWidth != -1 && cropViewHeight != -1) {
            // Each ratio is view size over bitmap size. For example, a 640-wide view over a
            // 1280-wide bitmap gives 0.5, so a stored x of 320 becomes 320 / 0.5 = 640.
            widthRatio = cropViewWidth / (double) srcBWidth;
            heightRatio = cropViewHeight / (double) srcBHeight;
        }

        leftTopPointX = scaleSize(leftTopPointX, widthRatio);
        leftTopPointY = scaleSize(leftTopPointY, heightRatio);
        rightTopPointX = scaleSize(rightTopPointX, widthRatio);
        rightTopPointY = scaleSize(rightTopPointY, heightRatio);
        rightBottomPointX = scaleSize(rightBottomPointX, widthRatio);
        rightBottomPointY = scaleSize(rightBottomPointY, heightRatio);
        leftBottomPointX = scaleSize(leftBottomPointX, widthRatio);
        leftBottomPointY = scaleSize(leftBottomPointY, heightRatio);

        // The box's left edge is the smaller x of the two left corners, and its top is the smaller
        // y of the two top corners. This assumes each stored corner lies roughly where its key
        // name says.
        int left = Math.min(leftTopPointX, leftBottomPointX);
        int top = Math.min(leftTopPointY, rightTopPointY);
        // The size reaches from left and top to the larger x of the two right corners and the
        // larger y of the two bottom corners, so the whole area fits in the bounding box.
        int width = Math.max(rightTopPointX, rightBottomPointX) - left;
        int height = Math.max(leftBottomPointY, rightBottomPointY) - top;

        // The offset lets the caller map positions found in the cropped image back into the
        // original bitmap by adding left and top.
        if (shareOffsetPoint != null) {
            shareOffsetPoint.x = left;
            shareOffsetPoint.y = top;
        }

        // Each vertex is shifted by left and top so the path is relative to the cropped box's
        // origin, not to the full bitmap.
        Path shapePath = new Path();
        shapePath.moveTo(leftTopPointX - left, leftTopPointY - top);
        shapePath.lineTo(rightTopPointX - left, rightTopPointY - top);
        shapePath.lineTo(rightBottomPointX - left, rightBottomPointY - top);
        shapePath.lineTo(leftBottomPointX - left, leftBottomPointY - top);
        shapePath.close();

        return ImageCropUtil.clipPathShape(originBitmap, shapePath, left, top, width, height);
    }

    /**
     * A ratio of 0, which happens when a stored view dimension is 0, leaves the point unchanged
     * instead of dividing by zero. Otherwise the cast truncates, so 100 / 0.3 = 333.33 gives 333.
     */
    private static int scaleSize(int srcPoint, double ratio) {
        return ratio == 0 ? srcPoint : (int) (srcPoint / ratio);
    }

}
