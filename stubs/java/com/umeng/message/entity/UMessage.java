// Stand-in for the cloud push SDK (not served by any registry): a message that reached the device.
package com.umeng.message.entity;

public class UMessage {

    /** The text of a custom message. */
    public String custom;
}
