// Stand-in for the Huawei iDesk SDK's NoRMSAppFoundException (not served by any registry): no RMS app is installed to open a document.
package com.huawei.idesk.sdk.exception;

public class NoRMSAppFoundException extends Exception {
    public NoRMSAppFoundException(String message) {
        super(message);
    }
}
