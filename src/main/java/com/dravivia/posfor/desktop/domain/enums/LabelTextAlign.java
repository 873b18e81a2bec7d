/*
 * Horizontal alignment choices for text placed on a printed label.
 */
package com.dravivia.posfor.desktop.domain.enums;

/**
 * Description: 标签文字对齐方式
 */
public enum LabelTextAlign {
    LEFT,
    CENTER,
    RIGHT
}
