/*
 * Lists device activation states, activated or not, each with a Chinese description.
 */
package com.dravivia.posfor.desktop.domain.enums;

/**
 * @description: 激活状态
 */
public enum ActiveStatus {
    ACTIVE_SUCCESS("激活成功"),
    NOT_ACTIVE("未激活")
    ;

    private String description;
    ActiveStatus(String des) {
        description = des;
    }
}
