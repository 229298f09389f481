// Stand-in for the Huawei iDesk SDK's NoWPSAppFoundException (not served by any registry): no WPS app is installed to open a document.
package com.huawei.idesk.sdk.exception;

public class NoWPSAppFoundException extends Exception {
    public NoWPSAppFoundException(String message) {
        super(message);
    }
}
