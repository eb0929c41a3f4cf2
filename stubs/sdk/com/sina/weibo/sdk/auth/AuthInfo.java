package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in (see com.sina.weibo.sdk's package-info): the app's key, redirect page and scope. */
public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
