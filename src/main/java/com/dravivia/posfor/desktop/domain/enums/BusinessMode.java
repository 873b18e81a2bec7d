/*
 * Two business modes: cashier checkout, or barcode-scale label printing, each described.
 */
package com.dravivia.posfor.desktop.domain.enums;

/**
 * Description: 业务模式
 */
public enum BusinessMode {
    CASHIER("收银模式"),
    LABEL("条码秤标签模式")
    ;

    private String desc;

    BusinessMode(String desc) {
        this.desc = desc;
    }
}
