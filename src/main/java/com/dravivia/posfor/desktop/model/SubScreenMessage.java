/*
 * Mutable holder of an int code and a payload of any type, with bean accessors so a JSON library
 * can fill and read it.
 */
package com.dravivia.posfor.desktop.model;

/**
 * 主屏发给副屏的消息，以 JSON 放在广播的 "data" 里
 */
public class SubScreenMessage {

    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
