package com.dravivia.posfor.desktop.domain.enums;

/**
 * Description: 打印重量单位
 */
public enum PrintWeightUnit {
    /**
     * Weight unit printed on labels. The public desc holds the unit text as printed.
     */
    UNIT_KG("kg"), // kg
    UNIT_500G("500g"), // 500g
    UNIT_JIN("斤"), // 斤
    UNIT_GONGJIN("公斤"); // 公斤

    public String desc;
    PrintWeightUnit(String desc) {
        this.desc = desc;
    }
}
