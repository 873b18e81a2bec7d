/*
 * Fixed set of four kitchen printer brand constants.
 */
package com.dravivia.posfor.desktop.domain.enums;

/**
 * 厨打打印机品牌
 */
public enum PrinterBrand {
    NING_ZHI,
    YAN_KE,
    YI_JIA_YI,
    RONG_DA
}
