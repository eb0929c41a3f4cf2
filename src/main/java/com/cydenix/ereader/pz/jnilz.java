package com.cydenix.ereader.pz;

import com.cydenix.ereader.EPUBReader;

/** The display the reader runs on. */
public final class jnilz {
    private static final jnilz ourInstance = new jnilz();

    public static jnilz jntsi() {
        return ourInstance;
    }

    public int getDisplayDPI() {
        return EPUBReader.context.getResources().getDisplayMetrics().densityDpi;
    }
}
