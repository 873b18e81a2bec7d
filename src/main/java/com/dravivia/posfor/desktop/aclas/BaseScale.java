/*
 * Defines the operations every scale driver provides (init, open, close, zero, tare, preset tare
 * and a connected query) and holds the two listeners drivers call. Both listener fields may stay
 * null, so drivers check them before each call, and a listener set later is used from the next
 * event on.
 */
package com.dravivia.posfor.desktop.aclas;

public abstract class BaseScale {
    private static final String TAG = BaseScale.class.getSimpleName();

    /**
     * 电子秤地址
     */
    protected String devicePath;
    /**
     * 电子称连接波特率
     */
    protected int baudrate;

    /**
     * 初始化
     */
    public abstract void init();
    /**
     * 重量信息变更回调
     */
    protected IWeightInfoListener onWeightInfoListener;
    /**
     * AclasUsbScale reads its path from SharedCacheUtil rather than from this field.
     */
    public void setDevicePath(String devicePath) {
        this.devicePath = devicePath;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    /**
     * 打开电子秤
     */
    public abstract void openScale();

    /**
     * 关闭电子秤
     */
    public abstract void closeScale();

    /**
     * 归零操作
     */
    public abstract void zero();

    /**
     * 去皮操作
     */
    public abstract void tare();

    /**
     * 设置重量变化回调
     */
    public void setOnWeightInfoListener(IWeightInfoListener onWeightInfoListener) {
        this.onWeightInfoListener = onWeightInfoListener;
    }

    /**
     * 预制去皮操作
     */
    public abstract void tarePre(String preTare);

    /**
     * 电子称连接状态回调
     */
    protected OnConnectStatusListener onConnectStatusListener;

    public void setOnConnectStatusListener(OnConnectStatusListener onConnectStatusListener) {
        this.onConnectStatusListener = onConnectStatusListener;
    }

    /**
     * 当前电子秤是否已连接
     */
    public abstract boolean isConnectSuccess();
}
