package com.sina.weibo.sdk.exception;

/** Stand-in (see com.sina.weibo.sdk's package-info). */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
