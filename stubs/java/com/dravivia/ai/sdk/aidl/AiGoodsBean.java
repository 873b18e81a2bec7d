// Stand-in for the AI recognition SDK (not served by any registry): the goods the SDK learns,
// read from the JSON that Flutter sends with syncGoodsAndLearn.
package com.dravivia.ai.sdk.aidl;

public class AiGoodsBean {

    private String goodsCode;

    public String getGoodsCode() {
        return goodsCode;
    }
}
