/*
 * Answers the screen's density in dots per inch, read from the app context's display metrics
 * through one shared instance.
 */
package com.cydenix.ereader.pz;

import com.cydenix.ereader.EPUBReader;

/** The display the reader runs on. */
public final class ZLDisplay {
    private static final ZLDisplay ourInstance = new ZLDisplay();

    public static ZLDisplay Instance() {
        return ourInstance;
    }

    public int getDisplayDPI() {
        return EPUBReader.context.getResources().getDisplayMetrics().densityDpi;
    }
}
