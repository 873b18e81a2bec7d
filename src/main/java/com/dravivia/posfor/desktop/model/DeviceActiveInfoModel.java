package com.dravivia.posfor.desktop.model;

/**
 * 设备激活信息，以 JSON 保存在 SPUtils 的 "activeInfo" 里
 */
public class DeviceActiveInfoModel {
}
