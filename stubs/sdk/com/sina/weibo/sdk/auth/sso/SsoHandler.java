package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.UUID;

/**
 * Stand-in (see com.sina.weibo.sdk's package-info): signs in the user whose uid the setting
 * stub.weibo.uid gives, for a day, or cancels when it is not set.
 */
public class SsoHandler {
    private static final long DAY = 24L * 60 * 60 * 1000;

    public SsoHandler(Activity activity) {
    }

    public void authorizeClientSso(final WbAuthListener listener) {
        final String uid = System.getProperty("stub.weibo.uid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uid == null || uid.isEmpty()) {
                    listener.cancel();
                    return;
                }
                Oauth2AccessToken token = new Oauth2AccessToken();
                token.setUid(uid);
                token.setToken(UUID.randomUUID().toString());
                token.setExpiresTime(System.currentTimeMillis() + DAY);
                listener.onSuccess(token);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
