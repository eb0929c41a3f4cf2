package com.facebook;

/** Stand-in (see package-info). */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
