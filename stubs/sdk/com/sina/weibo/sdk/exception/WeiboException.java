// Stand-in for the Sina Weibo SDK's WeiboException (not served by any registry): a failed Weibo sign-in or request.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
