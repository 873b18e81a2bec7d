/*
 * Marks whether a goods result came from AI recognition or from a search.
 */
package com.dravivia.posfor.desktop.common;

public enum GoodsResultSource {

    AI_RECOGNITION, SEARCH

}
