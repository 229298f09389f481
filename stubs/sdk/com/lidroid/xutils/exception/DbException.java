// Stand-in for xUtils' DbException (not served by any registry): a failed read or write of the download records.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
