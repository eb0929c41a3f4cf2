package com.cydenix.ereader.pf;

/** Which marks to load: the newest, up to Limit of them. */
public final class BookmarkQuery {
    public final int Limit;

    public BookmarkQuery(int limit) {
        Limit = limit;
    }
}
