// Stand-in for the AI recognition SDK (not served by any registry): one recognised goods item.
package com.dravivia.ai.sdk.aidl;

public class AiRecognitionResult {

    private final String goodsCode;

    public AiRecognitionResult(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsCode() {
        return goodsCode;
    }
}
