// Stand-in for the AI recognition SDK (not served by any registry): the options handed to
// DraviviaAiSDK.initAiService.
package com.dravivia.ai.sdk.aidl;

public class DraviviaAiConfig {

    // Results handed back per recognition when the app sets no count.
    private int outputResultNumber = 5;
    private boolean enableMultipleTarget;
    private boolean enableRealTimeLearning;
    private String recognitionSpeedMode;

    public int getOutputResultNumber() {
        return outputResultNumber;
    }

    public void setOutputResultNumber(int outputResultNumber) {
        this.outputResultNumber = outputResultNumber;
    }

    public void setEnableMultipleTarget(boolean enableMultipleTarget) {
        this.enableMultipleTarget = enableMultipleTarget;
    }

    public void setEnableRealTimeLearning(boolean enableRealTimeLearning) {
        this.enableRealTimeLearning = enableRealTimeLearning;
    }

    public void setRecognitionSpeedMode(String recognitionSpeedMode) {
        this.recognitionSpeedMode = recognitionSpeedMode;
    }

    @Override
    public String toString() {
        return "DraviviaAiConfig{outputResultNumber=" + outputResultNumber
                + ", enableMultipleTarget=" + enableMultipleTarget
                + ", enableRealTimeLearning=" + enableRealTimeLearning
                + ", recognitionSpeedMode=" + recognitionSpeedMode + "}";
    }
}
