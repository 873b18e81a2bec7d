// Stand-in for the AI recognition SDK (not served by any registry): the four corners of the crop
// area and the size of the view they were drawn on.
package com.dravivia.ai.sdk.client.model;

public class CropSize {

    private final int leftTopX;
    private final int leftTopY;
    private final int rightTopX;
    private final int rightTopY;
    private final int rightBottomX;
    private final int rightBottomY;
    private final int leftBottomX;
    private final int leftBottomY;
    private final int viewWidth;
    private final int viewHeight;

    public CropSize(int leftTopX, int leftTopY, int rightTopX, int rightTopY,
                    int rightBottomX, int rightBottomY, int leftBottomX, int leftBottomY,
                    int viewWidth, int viewHeight) {
        this.leftTopX = leftTopX;
        this.leftTopY = leftTopY;
        this.rightTopX = rightTopX;
        this.rightTopY = rightTopY;
        this.rightBottomX = rightBottomX;
        this.rightBottomY = rightBottomY;
        this.leftBottomX = leftBottomX;
        this.leftBottomY = leftBottomY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    public String toString() {
        return "CropSize{(" + leftTopX + "," + leftTopY + ") (" + rightTopX + "," + rightTopY
                + ") (" + rightBottomX + "," + rightBottomY + ") (" + leftBottomX + "," + leftBottomY
                + ") view=" + viewWidth + "x" + viewHeight + "}";
    }
}
