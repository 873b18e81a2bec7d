// Stand-in for the AI recognition SDK (not served by any registry): a message the SDK sends to
// IDraviviaAIServiceCallback.onMessage, with one of the ErrorCode codes.
package com.dravivia.ai.sdk.aidl;

public class AiErrorMessage {

    private final int code;
    private final String message;

    public AiErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AiErrorMessage{code=" + code + ", message=" + message + "}";
    }
}
