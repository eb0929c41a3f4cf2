package com.facebook;

/** Stand-in (see package-info): a Graph answer; the local user's answers carry no error. */
public class GraphResponse {
    public FacebookRequestError getError() {
        return null;
    }
}
