package com.dravivia.posfor.desktop.aclas;

/**
 * weight is number text. AclasUsbScale sends "-99" for overweight without tare.
 */
public interface IWeightInfoListener {
    /**
     * 重量信息跟新监听
     * @param stable 当前重量稳定状态
     * @param weight 当前重量记录
     */
    void onWeightInfoChanged(boolean stable, final String weight);
}
