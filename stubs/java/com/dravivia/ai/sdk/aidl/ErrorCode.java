// Stand-in for the AI recognition SDK (not served by any registry): the message codes the app
// tells apart in onMessage.
package com.dravivia.ai.sdk.aidl;

public enum ErrorCode {
    SDK_PLUGIN_NOT_INSTALL(1001),
    SDK_PLUGIN_INSTALL_SUCCESS(1002),
    ACTIVE_SUCCESS(1003),
    PLUGIN_CAN_UPGRADE(1004),
    PLUGIN_MUST_UPGRADE(1005);

    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }
}
