package com.cydenix.ereader.pz;

import java.util.Map;

/** A paragraph of the book: text, a heading, an image, an image slider or a video. */
public final class ZLTextParagraph {
    public enum Type {
        TEXT, HEADING, IMAGE, SLIDER, VIDEO
    }

    public final Type Kind;
    /** The text of TEXT and HEADING paragraphs; "" for the others. */
    public final String Text;
    /** IMAGE: the image's "<book>:<path in the book>". */
    public final String Url;
    /** SLIDER: width, height, image_count, image_N and title_N; VIDEO: sources by mime type. */
    public final Map<String, String> Sources;

    public ZLTextParagraph(Type kind, String text, String url, Map<String, String> sources) {
        Kind = kind;
        Text = text;
        Url = url;
        Sources = sources;
    }
}
