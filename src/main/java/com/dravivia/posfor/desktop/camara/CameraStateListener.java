/*
 * Callback given the camera's id once its preview has started.
 */
package com.dravivia.posfor.desktop.camara;

public interface CameraStateListener {

    void onConnect(String cameraId);

}
