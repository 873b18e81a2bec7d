/*
 * Key names for stored preferences: camera ids, resolution, rotation, mirroring and the AI
 * recognition speed mode.
 */
package com.dravivia.posfor.desktop.common;

public class SpKey {

    public static final String keyFaceCamaraId = "keyFaceCamaraId";
    public static final String keyUsbCamaraId = "keyUsbCamaraId";
    public static final String keyCamaraResolution = "keyCamaraResolution";
    public static final String keyCamaraRotation = "keyCamaraRotation";
    public static final String keyCamaraMirror = "keyCamaraMirror";

    /**
     * Stored entries are looked up by the value "KEY_REC_SPEED_MODE", not by the field name.
     */
    public static final String keyAiRecSpeedMode = "KEY_REC_SPEED_MODE";
}
