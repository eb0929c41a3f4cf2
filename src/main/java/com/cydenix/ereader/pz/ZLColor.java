package com.cydenix.ereader.pz;

import android.graphics.Color;

/** An opaque RGB colour of the reader's options. */
public final class ZLColor {
    public final short Red;
    public final short Green;
    public final short Blue;

    public ZLColor(int r, int g, int b) {
        Red = (short) (r & 0xFF);
        Green = (short) (g & 0xFF);
        Blue = (short) (b & 0xFF);
    }

    /** The colour as an Android colour int. */
    public int getIntValue() {
        return Color.rgb(Red, Green, Blue);
    }
}
