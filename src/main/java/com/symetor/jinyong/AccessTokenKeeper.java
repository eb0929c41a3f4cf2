/*
 * Saves a Weibo OAuth2 token's uid, token string and expiry time into a private preferences file,
 * and rebuilds a token from those three values. clear wipes the file. Writes and clears use apply,
 * so they reach disk asynchronously, while later reads in the same process see the new values at
 * once.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Keeps the Weibo token on the device between starts. */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        preferences(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /** The kept token; an empty, invalid one when none is kept. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences preferences = preferences(context);
        Oauth2AccessToken token = new Oauth2AccessToken();
        // Each field is read on its own with a default, so a file holding only some of the keys
        // still yields a token, with the defaults filling the missing fields.
        token.setUid(preferences.getString(KEY_UID, ""));
        token.setToken(preferences.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(preferences.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    public static void clear(Context context) {
        // Removes every key in this preferences file, not only the three written above.
        preferences(context).edit().clear().apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
