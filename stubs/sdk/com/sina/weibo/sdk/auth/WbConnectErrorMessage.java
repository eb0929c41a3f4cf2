package com.sina.weibo.sdk.auth;

/** Stand-in (see com.sina.weibo.sdk's package-info). */
public class WbConnectErrorMessage {
    private final String errorMessage;

    public WbConnectErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
