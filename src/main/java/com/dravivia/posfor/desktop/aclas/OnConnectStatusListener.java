/*
 * Callbacks that scale drivers use to report connection, disconnection and errors.
 */
package com.dravivia.posfor.desktop.aclas;

public interface OnConnectStatusListener {

    void onConnected();

    void onDisConnected();

    void onError(int code, String msg);

}
