/*
 * Defines a place in the text by three indexes and orders places by paragraph, then element, then
 * char, so sorted positions follow reading order.
 */
package com.cydenix.ereader.pz;

import java.io.Serializable;

/** A place in the book's text: paragraph, character offset in it (element), and char. */
public abstract class ZLTextPosition implements Serializable, Comparable<ZLTextPosition> {
    public abstract int getParagraphIndex();

    public abstract int getElementIndex();

    public abstract int getCharIndex();

    @Override
    public int compareTo(ZLTextPosition other) {
        if (getParagraphIndex() != other.getParagraphIndex())
            return getParagraphIndex() < other.getParagraphIndex() ? -1 : 1;
        if (getElementIndex() != other.getElementIndex())
            return getElementIndex() < other.getElementIndex() ? -1 : 1;
        // For example (2, 5, 0) sorts after (1, 90, 3) and before (2, 7, 0), while (2, 5, 1)
        // follows (2, 5, 0).
        return Integer.compare(getCharIndex(), other.getCharIndex());
    }
}
