package com.dravivia.posfor.desktop.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * 处理图片裁剪的异形区域
 */
public class ImageCropUtil {
    private static final String TAG = "ImageCropUtil";

    /**
     * 按指定异形区域, 从一个图片中截取一块区域
     *      1. 本方法会复制一份原始图片，不会影响入参Bitmap
     *
     * @param originalBitmap 原始图片
     * @param shapePath 异形区域形状
     * @param shapeLeft 异形区域坐标左
     * @param shapeTop 异形区域坐标上
     * @param shapeWidth 异形区域宽度
     * @param shapeHeight 异形区域高度
     */
    public static Bitmap clipPathShape(Bitmap originalBitmap, Path shapePath, int shapeLeft, int shapeTop, int shapeWidth, int shapeHeight) {
        // Returns null for a null or recycled bitmap, or when any step throws, e.g. a width or
        // height of 0.
        if(originalBitmap == null) return null;
        if(originalBitmap.isRecycled()) return null;

        try {
            // 复制原始图片
            Bitmap originalCopy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // 创建一个新图片
            Bitmap targetBitmap = Bitmap.createBitmap(shapeWidth, shapeHeight, Bitmap.Config.ARGB_8888);
            // 初始化画布
            Canvas canvas = new Canvas(targetBitmap);

            // 根据形状的 Path 裁剪多边形, false 表示取Path内部
            if(shapePath != null) clipPath(canvas, shapePath, false);

            // Paint.ANTI_ALIAS_FLAG
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // src and dst are the same size, so the region is copied without scaling; shapePath
            // must use target coordinates, where (0,0) is (shapeLeft, shapeTop) of the original.
            Rect src = new Rect();//图片截取区域
            src.set(shapeLeft, shapeTop, (shapeLeft + shapeWidth), (shapeTop + shapeHeight));
            Rect dst = new Rect();//canvas画布区域
            dst.set(0, 0, shapeWidth, shapeHeight);

            // 把原始图片绘制到裁剪后的 Canvas 上
            canvas.drawBitmap(originalCopy, src, dst, paint);

            // 释放资源
            originalCopy.recycle();

            // The copy is recycled before returning; originalBitmap itself is not drawn on.
            return targetBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 绘制形状的选项
     * @param canvas Canvas
     * @param paint Paint
     * @param path Path
     */
    public static void drawShapeOption(Canvas canvas, Paint paint, Path path){
        // The style, width and color are set on the caller's paint and stay changed after the
        // call.
        if(canvas == null || paint == null || path == null) return;

        // 设置形状的绘制样式
        paint.setStyle(Paint.Style.STROKE); // 空心效果
        paint.setStrokeWidth(5); // 设置画笔的宽度为5个像素点
        paint.setColor(Color.RED);//设置画笔的颜色
        paint.setAntiAlias(true);//抗锯齿
        canvas.drawPath(path, paint);//根据配置的画笔样式，绘制提供的路径
    }

    /**
     * 裁剪多边形形状
     *
     * @param canvas 画布
     * @param path   需要裁剪的 Path
     * @param inverse 是否反向裁剪（用于多边形挖空）
     */
    public static void clipPath(Canvas canvas, Path path, boolean inverse) {
        // On return the path has its own fill type again; a null canvas or path returns early and
        // leaves it unchanged.
        if(canvas == null || path == null) return;
        Path.FillType fillType = path.getFillType();

        // Only with inverse true is the fill type changed; otherwise the path's current fill type
        // decides which area is kept.
        if (inverse) {
            // 反向裁剪（挖空）, 详细的说就是一个形状可以被解释为包含其内部，也可以被解释为排除其内部，具体如下
            //      1. EVEN_ODD          以最外层为基准 第奇数层表示内部 第偶数层表示外部
            //      2. WINDING           形状实际内部
            //      3. INVERSE_EVEN_ODD  首先反转形状（也就是形状的里面变外面，外面变里面），然后使用 EVEN_ODD
            //      4. INVERSE_WINDING   首先反转形状（也就是形状的里面变外面，外面变里面），然后使用 WINDING
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        }

        // 添加裁剪区域, 这里的Path不需要是闭合的，
        // 这个path也有一个确定的方向的概念（亦即顺时针和逆时针），
        // 当然这个方向对于闭合的图形效果是完全没有影响的，
        // 但是对于非闭合的图形，当去和其他的图形进行布尔运算的时候产生的效果就会不同
        canvas.clipPath(path);

        // 恢复原来的填充类型
        path.setFillType(fillType);
    }

}
