/*
 * Weight units for transferring goods to a scale: kilogram or 500 g.
 */
package com.dravivia.posfor.desktop.domain.enums;

/**
 * 转秤单位
 */
public enum TransferScaleUnit {
    UNIT_KG("千克"),
    UNIT_500G("500g");

    public String desc;
    TransferScaleUnit(String desc) {
        this.desc = desc;
    }
}
