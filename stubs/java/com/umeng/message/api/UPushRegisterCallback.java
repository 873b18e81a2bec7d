// Stand-in for the cloud push SDK (not served by any registry): the answer to registering the device.
package com.umeng.message.api;

public interface UPushRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
