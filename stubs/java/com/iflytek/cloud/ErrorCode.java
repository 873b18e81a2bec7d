// Stand-in for the iFlytek speech SDK (a cloud service with no key here): its result codes.
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;

    private ErrorCode() {
    }
}
