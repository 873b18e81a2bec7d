package com.dravivia.posfor.desktop.domain.enums;

/**
 * Description: App渠道
 */
public enum AppChannel {
    /**
     * DRAVIVIA and DRAVIVIA_S differ in whether the app carries the system signature.
     */
    DRAVIVIA("银歌，非系统签名"),
    DRAVIVIA_S("银歌官方，使用系统签名"),
    RUIHE("锐和"),
    JINBAODIAN("金宝典"),
    ;

    private String message;
    AppChannel(String message) {
        this.message = message;
    }
}
