package com.dravivia.posfor.desktop.domain.enums;

/**
 * Description: 标签字段类型
 */
public enum LabelFieldType {
    /**
     * Kind of element placed on a label.
     */
    TEXT,   // 文字
    BARCODE,    // 条码
    IMAGE   // 图片
}
