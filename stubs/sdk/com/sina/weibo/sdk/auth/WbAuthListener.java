package com.sina.weibo.sdk.auth;

/** Stand-in (see com.sina.weibo.sdk's package-info). */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
