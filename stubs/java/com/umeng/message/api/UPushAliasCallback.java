// Stand-in for the cloud push SDK (not served by any registry): the answer to setting an alias.
package com.umeng.message.api;

public interface UPushAliasCallback {

    void onMessage(boolean isSuccess, String message);
}
