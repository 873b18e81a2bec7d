// Stand-in for the iFlytek speech SDK (a cloud service with no key here): an error with its code.
package com.iflytek.cloud;

public class SpeechError {

    private final int errorCode;
    private final String description;

    SpeechError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getPlainDescription(boolean withCode) {
        if (withCode) {
            return description + " (error code: " + errorCode + ")";
        }
        return description;
    }
}
