package com.cydenix.ereader.pz;

import java.util.Map;

/** A video in the text: its sources by mime type, each "<book>.epub:<entry>". */
public final class ZLTextVideoElement extends ZLTextElement {
    public final Map<String, String> Sources;

    public ZLTextVideoElement(Map<String, String> sources) {
        Sources = sources;
    }
}
