package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in (see com.facebook's package-info). */
public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
