/*
 * Draws four red corner handles joined by red lines and lets the user drag each corner by touch,
 * inside the view. Corners come from setupInitPoints or, if any is unset at draw time, sit 20
 * pixels in from each corner of the measured size. A touch-down picks the handle whose square of
 * half-width radius contains it; moves then shift that Point object itself, so the getters return
 * the live corners and isDragged shows a corner has moved.
 */
package com.dravivia.posfor.desktop.camara;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravivia.posfor.desktop.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class CropView extends View {
    private static final String TAG = "CropView";

    /**
     * Set on the first accepted move and never reset by this class.
     */
    public boolean isDragged = false;

    private Point leftTopPoint, rightTopPoint, rightBottomPoint, leftBottomPoint;
    private Point currentTouchPoint;
    private int width, height;
    /**
     * Both the drawn circle radius and the half-width of each handle's touch square.
     */
    private final int radius = 20;

    private int downX;
    private int downY;

    /**
     * Each constructor chains to the three-argument one; init is empty, so running it more than
     * once does nothing.
     */
    public CropView(Context context) {
        this(context, null);
        init();
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the whole size offered under EXACTLY or AT_MOST, so wrap_content fills the space
        // given; 100 pixels only when the size is unspecified.
        width = computeMeasureSize(100, widthMeasureSpec);
        height = computeMeasureSize(100, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int computeMeasureSize(int defaultSize, int spec) {
        final int specMode = MeasureSpec.getMode(spec);
        final int specSize = MeasureSpec.getSize(spec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            return specSize;
        } else {
            return defaultSize;
        }
    }

    private void init() {
    }

    public void setupInitPoints(Point[] initPointArr) {
        // Exactly four points, in the order left-top, right-top, right-bottom, left-bottom.
        if (initPointArr == null || initPointArr.length != 4) {
            throw new IllegalArgumentException("init points must need 4 point");
        }
        // The points are kept by reference, so dragging changes the caller's Point objects.
        leftTopPoint = initPointArr[0];
        rightTopPoint = initPointArr[1];
        rightBottomPoint = initPointArr[2];
        leftBottomPoint = initPointArr[3];
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // If any corner is null, all four are replaced. E.g. a 300x200 view gets (20,20),
        // (280,20), (280,180) and (20,180).
        if (leftTopPoint == null || rightTopPoint == null || rightBottomPoint == null || leftBottomPoint == null) {
            leftTopPoint = new Point(20, 20);
            rightTopPoint = new Point(width - 20, 20);
            rightBottomPoint = new Point(width - 20, height - 20);
            leftBottomPoint = new Point(20, height - 20);
        }
        Paint p = new Paint();
        p.setAntiAlias(true);
        // 画圆点
        p.setColor(Color.RED);
        canvas.drawCircle(leftTopPoint.x, leftTopPoint.y, radius, p);
        canvas.drawCircle(rightTopPoint.x, rightTopPoint.y, radius, p);
        canvas.drawCircle(rightBottomPoint.x, rightBottomPoint.y, radius, p);
        canvas.drawCircle(leftBottomPoint.x, leftBottomPoint.y, radius, p);
        // 画线
        canvas.drawLine(leftTopPoint.x, leftTopPoint.y, rightTopPoint.x, rightTopPoint.y, p);//上
        canvas.drawLine(rightTopPoint.x, rightTopPoint.y, rightBottomPoint.x, rightBottomPoint.y, p);//右
        canvas.drawLine(rightBottomPoint.x, rightBottomPoint.y, leftBottomPoint.x, leftBottomPoint.y, p);//下
        canvas.drawLine(leftBottomPoint.x, leftBottomPoint.y, leftTopPoint.x, leftTopPoint.y, p);//左
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Null when the touch misses every handle; the moves that follow are then ignored.
                currentTouchPoint = getTouchPoint(downX, downY);
                break;

            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();
                if (currentTouchPoint != null) {
                    // The offset is measured from the last accepted position, because downX and
                    // downY change only when a move is accepted. E.g. handle (20,20), down at
                    // (22,18), move to (32,28): offset (10,10) puts the handle at (30,30).
                    int offsetX = currentX - downX;
                    int offsetY = currentY - downY;
                    int currentCircleX = offsetX + currentTouchPoint.x;
                    int currentCircleY = offsetY + currentTouchPoint.y;
                    boolean canMove = canMove(currentCircleX, currentCircleY);
                    if (canMove) {
                        isDragged = true;
                        currentTouchPoint.x = currentCircleX;
                        currentTouchPoint.y = currentCircleY;
                        downX = currentX;
                        downY = currentY;
                        invalidate();
                    }
                }
                break;
        }
        // Returns true for every event, so the view keeps receiving the whole gesture.
        return true;
    }

    private Point getTouchPoint(int downX, int downY) {
        List<Point> points = new ArrayList<>();
        if (leftTopPoint != null) {
            points.add(leftTopPoint);
        }
        if (rightTopPoint != null) {
            points.add(rightTopPoint);
        }
        if (rightBottomPoint != null) {
            points.add(rightBottomPoint);
        }
        if (leftBottomPoint != null) {
            points.add(leftBottomPoint);
        }
        if (points.size() == 0) {
            return null;
        }
        for (Point point : points) {
            MLog.d(TAG, "point ::: " + point);
        }
        // When handle squares overlap, the first in the order left-top, right-top, right-bottom,
        // left-bottom wins.
        for (Point point : points) {
            if (downX >= point.x - radius && downX <= point.x + radius && downY >= point.y - radius && downY <= point.y + radius) {
                return point;
            }
        }
        return null;
    }

    boolean canMove(int currentX, int currentY) {
        // Rect.contains excludes the right and bottom edges, so a corner's x stays in 0 to width-1
        // and its y in 0 to height-1.
        Rect rect = new Rect(0, 0, width, height);
        return rect.contains(currentX, currentY);
    }

    public Point getLeftTopPoint() {
        return leftTopPoint;
    }

    public Point getRightTopPoint() {
        return rightTopPoint;
    }

    public Point getRightBottomPoint() {
        return rightBottomPoint;
    }

    public Point getLeftBottomPoint() {
        return leftBottomPoint;
    }

    /**
     * Measured width; 0 until the view has been measured.
     */
    public int getViewWidth() {
        return width;
    }

    public int getViewHeight() {
        return height;
    }
}
