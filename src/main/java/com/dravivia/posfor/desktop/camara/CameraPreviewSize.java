/*
 * Static, mutable defaults; width and height form the 1600x1200 fallback preview resolution.
 */
package com.dravivia.posfor.desktop.camara;

public class CameraPreviewSize {

    public static int width = 1600;
    public static int height = 1200;
    public static int faceheight = 600;
    public static int facewidth = 800;

}
