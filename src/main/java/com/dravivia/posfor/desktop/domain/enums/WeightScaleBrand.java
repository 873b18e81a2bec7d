/*
 * Lists the supported smart barcode scale brands, each with a numeric index and a Chinese name. It
 * resolves a display name from the app's localized string resources.
 */
package com.dravivia.posfor.desktop.domain.enums;

import android.content.Context;

import com.dravivia.posfor.desktop.R;

/**
 * 智能条码秤品牌
 */

public enum WeightScaleBrand {
    DING_JIAN(1, "顶尖"),
    NUO_WEI_TE(2, "诺威特"),
    SUN_MI(3, "商米"),
    MEI_TUAN(4, "美团"),
    DING_JIAN_USB(5, "顶尖USB"),
    QI_HUA(6, "七华"),
    YI_JIA_YI(7, "壹佳一"),
    ZHONG_QI(8, "中崎"),
    RONG_DA(9, "容大")
    ;
    /**
     * Runs from 1 to 9 in declaration order, one per brand, with no gaps or repeats.
     */
    public int index;
    public String description;
    WeightScaleBrand(int index, String description){
        this.index = index;
        this.description = description;
    }

    /**
     * Returns the localized string from the given Context rather than the fixed Chinese
     * description field.
     */
    public String getDescriptionWithINTL(Context context) {
        if (this == DING_JIAN) {
            return context.getString(R.string.ai_scale_brand_dingjian);
        } else if (this == NUO_WEI_TE) {
            return context.getString(R.string.ai_scale_brand_nuoweite);
        } else if (this == SUN_MI) {
            return context.getString(R.string.ai_scale_brand_shangmi);
        } else if (this == MEI_TUAN) {
            return context.getString(R.string.ai_scale_brand_meituan);
        } else if (this == DING_JIAN_USB) {
            return context.getString(R.string.ai_scale_brand_dingjian_usb);
        } else if (this == QI_HUA) {
            return context.getString(R.string.ai_scale_brand_qihua);
        } else if (this == YI_JIA_YI) {
            return context.getString(R.string.ai_scale_brand_yijiayi);
        } else if (this == ZHONG_QI) {
            return context.getString(R.string.ai_scale_brand_zhongqi);
        } else if (this == RONG_DA) {
            return context.getString(R.string.ai_scale_brand_rongda);
        }
        // Each of the nine constants has a branch above, so this empty string is reached only by a
        // constant added without one.
        return "";
    }
}
