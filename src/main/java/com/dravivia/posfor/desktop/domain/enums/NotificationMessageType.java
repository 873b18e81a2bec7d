/*
 * Kinds of notification message: the device is not activated, or user details should be submitted.
 */
package com.dravivia.posfor.desktop.domain.enums;

/**
 * Description: 通知消息类型
 */
public enum NotificationMessageType {
    DEVICE_NOT_ACTIVE("设备未激活"),
    SUBMIT_USER_INFO("提交用户资料"),
    ;
    private String description;
    NotificationMessageType(String des) {
        description = des;
    }
}
