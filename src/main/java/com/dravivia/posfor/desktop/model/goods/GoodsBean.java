/*
 * Immutable goods record filled by a single constructor call. Only the code and the two pinyin
 * fields have getters, so the name, image URL and price are stored but cannot be read from outside
 * the class.
 */
package com.dravivia.posfor.desktop.model.goods;

/**
 * 商品
 */
public class GoodsBean {

    private final String goodsCode;
    private final String goodsName;
    private final String imageUrl;
    /**
     * 单价，单位：分
     */
    private final int price;
    private final String pinYinName;
    private final String pinYinFirstSpell;

    public GoodsBean(String goodsCode, String goodsName, String imageUrl, int price, String pinYinName, String pinYinFirstSpell) {
        this.goodsCode = goodsCode;
        this.goodsName = goodsName;
        this.imageUrl = imageUrl;
        this.price = price;
        this.pinYinName = pinYinName;
        this.pinYinFirstSpell = pinYinFirstSpell;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public String getPinYinName() {
        return pinYinName;
    }

    public String getPinYinFirstSpell() {
        return pinYinFirstSpell;
    }
}
