/*
 * Holds one saved mark: where it starts, where it ends, its text, its style and its creation time.
 * The mark is itself its start position, and it keeps a separate fixed copy of its end. FBView
 * builds these marks from the selection, saves them through the books database, and loads them
 * back to paint highlights and notes or to open a mark's popup on a tap.
 */
package com.cydenix.ereader.pf;

import com.cydenix.ereader.pz.ZLTextFixedPosition;
import com.cydenix.ereader.pz.ZLTextPosition;

import java.util.Date;

/**
 * A mark in a book, from where it starts to getEnd(): a bookmark (style 0), a highlight
 * (style 1) or a note (style 2, with its annotation text).
 */
public final class Bookmark extends ZLTextFixedPosition {
    public static final int BOOKMARK = 0;
    public static final int HIGHLIGHT = 1;
    public static final int NOTE = 2;

    public enum DateType {
        Creation
    }

    /**
     * The only identity field that can change after construction, through setId; FBView creates
     * new marks with 0 here.
     */
    private long myId;
    private final long myBookId;
    private final String myBookTitle;
    private final String myText;
    private String myAnnotationText;
    private final ZLTextFixedPosition myEnd;
    private final int myStyleId;
    private final Date myCreationDate;

    public Bookmark(long id, long bookId, String bookTitle, String text, String annotationText,
                    ZLTextPosition start, ZLTextPosition end, int styleId, Date creationDate) {
        // Copies the three indices of start into this object, so later changes to the caller's
        // position object do not move the mark.
        super(start.getParagraphIndex(), start.getElementIndex(), start.getCharIndex());
        myId = id;
        myBookId = bookId;
        myBookTitle = bookTitle;
        myText = text;
        myAnnotationText = annotationText;
        // The end is kept the same way, as a new fixed position built from end's indices.
        myEnd = new ZLTextFixedPosition(end.getParagraphIndex(), end.getElementIndex(), end.getCharIndex());
        myStyleId = styleId;
        myCreationDate = creationDate;
    }

    public long getId() {
        return myId;
    }

    public void setId(long id) {
        myId = id;
    }

    public long getBookId() {
        return myBookId;
    }

    public String getBookTitle() {
        return myBookTitle;
    }

    public String getText() {
        return myText;
    }

    public String getAnnotationText() {
        return myAnnotationText;
    }

    public void setAnnotationText(String text) {
        myAnnotationText = text;
    }

    public ZLTextPosition getEnd() {
        return myEnd;
    }

    public int getStyleId() {
        return myStyleId;
    }

    /**
     * Creation is the only DateType, so every call returns the creation date whatever type is
     * passed.
     */
    public Date getDate(DateType type) {
        return myCreationDate;
    }
}
