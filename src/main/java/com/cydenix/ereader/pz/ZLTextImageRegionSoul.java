package com.cydenix.ereader.pz;

/** The tapped area of an image: its paragraph, the elements it spans, and the image. */
public final class ZLTextImageRegionSoul {
    public final int ParagraphIndex;
    public final int StartElementIndex;
    public final int EndElementIndex;
    public final Image ImageElement;

    public static final class Image {
        /** "zip://<book>:<path in the book>" */
        public final String URL;

        Image(String url) {
            URL = url;
        }
    }

    /** path: the image's "<book>:<path in the book>". */
    public ZLTextImageRegionSoul(int paragraphIndex, String path) {
        ParagraphIndex = paragraphIndex;
        StartElementIndex = 0;
        EndElementIndex = 0;
        ImageElement = new Image("zip://" + path);
    }
}
