package com.facebook;

/** Stand-in (see package-info): the signed-in user's token. */
public class AccessToken {
    private static AccessToken current;
    final String userId;
    final String email;

    public AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /**
     * Always false; the SDK checks the expiry date.
     */
    public boolean isExpired() {
        return false;
    }
}
