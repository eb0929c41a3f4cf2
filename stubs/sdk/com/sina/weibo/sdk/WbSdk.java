package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/** Stand-in (see package-info): nothing to register with. */
public class WbSdk {
    public static void install(Context context, AuthInfo info) {
    }
}
