// Stand-in for the AI recognition SDK (not served by any registry): recognition speed modes.
package com.dravivia.ai.sdk.client.commons.enums;

public enum RecognitionSpeedMode {
    MODE_NORMAL,
    MODE_TURBO
}
