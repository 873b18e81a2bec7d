// Stand-in for the AI recognition SDK (not served by any registry): the SDK's own setting screens.
package com.dravivia.ai.sdk.client.commons.enums;

public enum AiSettingType {
    SETTING,
    LEARN,
    FIX_ERROR
}
