// Stand-in for the iFlytek speech SDK (a cloud service with no key here): init callback.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
