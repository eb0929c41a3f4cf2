package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in (see com.facebook's package-info): signs in the user named by the setting
 * stub.facebook.user ("id,email"), or cancels when it is not set.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Ignores callbackManager; the SDK delivers results through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Shows no sign-in screen and ignores both arguments, unlike the SDK.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String user = System.getProperty("stub.facebook.user");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.isEmpty()) {
                    AccessToken.setCurrentAccessToken(null);
                    callback.onCancel();
                    return;
                }
                String[] idAndEmail = (user + ",").split(",", -1);
                AccessToken token = new AccessToken(idAndEmail[0], idAndEmail[1]);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
