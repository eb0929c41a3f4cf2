package com.cydenix.ereader.pz;

/** A surface of a given size that the text is painted on. */
public abstract class ZLPaintContext {
    private final int myWidth;
    private final int myHeight;

    /** A size to fit an image into; ScaleUp allows enlarging a smaller image. */
    public static final class Size {
        public final int Width;
        public final int Height;
        public final boolean ScaleUp;

        public Size(int width, int height, boolean scaleUp) {
            Width = width;
            Height = height;
            ScaleUp = scaleUp;
        }
    }

    protected ZLPaintContext(int width, int height) {
        myWidth = width;
        myHeight = height;
    }

    public int getWidth() {
        return myWidth;
    }

    public int getHeight() {
        return myHeight;
    }
}
