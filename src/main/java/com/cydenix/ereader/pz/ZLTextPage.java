package com.cydenix.ereader.pz;

import java.util.ArrayList;

/** One laid-out page: its lines, where it starts and ends, and whether it is a special page. */
public final class ZLTextPage {
    /** The page that follows a preview's last page; reading on needs the book bought. */
    public boolean isPurchasePage;
    /** The book's last page. */
    public boolean isSpecialEnd;
    final ArrayList<Line> Lines = new ArrayList<>();

    /** A line of a paragraph's text from Start to End, or a whole non-text paragraph. */
    static final class Line {
        final int Paragraph;
        final int Start;
        final int End;
        final int Top;
        final int Height;

        Line(int paragraph, int start, int end, int top, int height) {
            Paragraph = paragraph;
            Start = start;
            End = end;
            Top = top;
            Height = height;
        }
    }

    /** Where the page starts; null for a page with no lines. */
    public ZLTextFixedPosition getStart() {
        if (Lines.isEmpty())
            return null;
        Line line = Lines.get(0);
        return new ZLTextFixedPosition(line.Paragraph, line.Start, 0);
    }

    /** Where the page ends; null for a page with no lines. */
    public ZLTextFixedPosition getEnd() {
        if (Lines.isEmpty())
            return null;
        Line line = Lines.get(Lines.size() - 1);
        return new ZLTextFixedPosition(line.Paragraph, line.End, 0);
    }
}
