// Stand-in for xUtils' HttpException (not served by any registry): a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
