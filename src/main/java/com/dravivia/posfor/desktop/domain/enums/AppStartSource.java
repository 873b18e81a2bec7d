package com.dravivia.posfor.desktop.domain.enums;

/**
 * Description: App启动来源
 */
public enum AppStartSource {
    /**
     * Tells a start after device boot apart from one by tapping the launcher.
     */
    START_FROM_BOOT_COMPLETED, // 开机
    START_FROM_LAUNCHER, // launcher点击
}
