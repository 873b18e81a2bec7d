// Stand-in for the RT printer/scale SDK (not served by any registry): raised when a command cannot be built from what was asked.
package com.rt.printerlibrary.exception;

public class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }
}
