// Stand-in for the Huawei AnyOffice SDK's NoRMSAppFoundException (not served by any registry): no RMS app is installed to open a document.
package com.huawei.svn.sdk.Exception;

public class NoRMSAppFoundException extends java.lang.Exception {
    public NoRMSAppFoundException(String message) {
        super(message);
    }
}
