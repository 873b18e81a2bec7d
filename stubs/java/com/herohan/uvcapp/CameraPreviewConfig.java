// Stand-in for the UVC camera library (not served by any registry): preview rotation and mirror.
package com.herohan.uvcapp;

public class CameraPreviewConfig {

    private int rotation;
    private int mirror;

    public CameraPreviewConfig setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public CameraPreviewConfig setMirror(int mirror) {
        this.mirror = mirror;
        return this;
    }

    @Override
    public String toString() {
        return "CameraPreviewConfig{rotation=" + rotation + ", mirror=" + mirror + "}";
    }
}
