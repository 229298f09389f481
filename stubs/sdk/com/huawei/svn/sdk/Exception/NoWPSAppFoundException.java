// Stand-in for the Huawei AnyOffice SDK's NoWPSAppFoundException (not served by any registry): no WPS app is installed to open a document.
package com.huawei.svn.sdk.Exception;

public class NoWPSAppFoundException extends java.lang.Exception {
    public NoWPSAppFoundException(String message) {
        super(message);
    }
}
