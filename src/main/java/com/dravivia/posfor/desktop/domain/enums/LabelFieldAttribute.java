/*
 * Names the data fields a label can show. It turns a stored name back into a field, and supplies
 * fixed sample text for each field.
 */
package com.dravivia.posfor.desktop.domain.enums;

import com.blankj.utilcode.util.TimeUtils;
import com.dravivia.posfor.desktop.utils.StringUtil;

/**
 * Description: 标签字段属性
 */
public enum LabelFieldAttribute {
    GOODS_NAME("商品名称"),
    UNIT_PRICE("单价"),
    UNIT_PRICE_UNIT("单价单位"),
    TOTAL_PRICE("总价"),
    WEIGHT_VALUE("重量"),
    BARCODE("条码"),
    PRINT_DATE("打印日期")
    ;

    private String desc;

    LabelFieldAttribute(String desc) {
        this.desc = desc;
    }

    /**
     * Matches only the exact, case-sensitive constant name, so "goods_name" or a blank string
     * gives null. Unknown names also give null rather than throwing as valueOf would.
     */
    public static LabelFieldAttribute getEnumByName(String name) {
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        if (GOODS_NAME.name().equals(name)) {
            return GOODS_NAME;
        } else if (UNIT_PRICE.name().equals(name)) {
            return UNIT_PRICE;
        } else if (UNIT_PRICE_UNIT.name().equals(name)) {
            return UNIT_PRICE_UNIT;
        } else if (TOTAL_PRICE.name().equals(name)) {
            return TOTAL_PRICE;
        } else if (WEIGHT_VALUE.name().equals(name)) {
            return WEIGHT_VALUE;
        } else if (BARCODE.name().equals(name)) {
            return BARCODE;
        } else if (PRINT_DATE.name().equals(name)) {
            return PRINT_DATE;
        }
        return null;
    }

    /**
     * The samples agree with each other: weight 1.234 times unit price 10.00 gives total 12.34.
     * BARCODE has no branch here and gets null, like a null attribute.
     */
    public static String getLabelShowValue(LabelFieldAttribute attribute) {
        if (null == attribute) {
            return null;
        }
        if (GOODS_NAME == attribute) {
            return "精品红富士";
        } else if (UNIT_PRICE == attribute) {
            return "10.00";
        } else if (UNIT_PRICE_UNIT == attribute) {
            return "元/kg";
        } else if (TOTAL_PRICE == attribute) {
            return "12.34";
        } else if (WEIGHT_VALUE == attribute) {
            return "1.234";
        } else if (PRINT_DATE == attribute) {
            // This is the only sample that is not fixed: the current time, formatted as yyyy-MM-dd
            // HH:mm.
            return TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm"));
        }
        return null;
    }
}
