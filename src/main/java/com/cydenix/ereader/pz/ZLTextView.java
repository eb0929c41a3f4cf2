/*
 * Lays the paragraphs out into pages of fixed-height lines, then paints one page and maps touch
 * points back onto it. paginate breaks TEXT and HEADING text into lines with the paint's breakText
 * and gives IMAGE, SLIDER and VIDEO paragraphs one block line each, starting a page when the next
 * line would overflow the content height. Font and page size changes lead back to paginate through
 * relayout, which returns to the place read, kept in myPlace. Decoded images and slider elements
 * are cached by paragraph index and shared by layout, painting and hit tests. Subclasses supply
 * the colours.
 */
package com.cydenix.ereader.pz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.cydenix.ereader.pf.Bookmark;
import com.cydenix.ereader.pz.ZLTextPage.Line;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the reader's text renderer: lays the book's paragraphs out into pages with the
 * font size and margins it is given, and paints a page with its marks and the selection.
 */
public abstract class ZLTextView extends ZLView {
    /**
     * Each Line names its paragraph by its index in this list.
     */
    private List<ZLTextParagraph> myParagraphs = new ArrayList<>();
    /**
     * Pages of the last paginate; after it the list holds at least one page.
     */
    private final ArrayList<ZLTextPage> myPages = new ArrayList<>();
    /**
     * Index of the shown page in myPages; paginate clamps it to the last page.
     */
    private int myCurrent;
    /** The place read, kept through re-layouts until the page is turned. */
    private ZLTextPosition myPlace;
    /**
     * Zero until setPageSize is called, so contentWidth and contentHeight fall back to 1 pixel.
     */
    private int myWidth, myHeight;
    private int myLeftGap, myRightGap, myTopGap, myBottomGap;
    /**
     * Text size in pixels; headings use 1.3 times it and the header and footer strips 0.7 times.
     */
    private float myFontSize = 36;
    private boolean myPreview;
    private final TextPaint myTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint myHeadingPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint myMarginPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint myFillPaint = new Paint();
    /**
     * Decoded image by IMAGE paragraph index; a null value records an image that gave no bitmap,
     * so it is not read again.
     */
    private final HashMap<Integer, Bitmap> myImages = new HashMap<>();
    /**
     * Slider elements by paragraph index; relayout keeps them, setModel drops them.
     */
    private final HashMap<Integer, ZLTextImageSliderElement> mySliders = new HashMap<>();
    /**
     * Shown image by paragraph index as a string; setModel leaves it, so a slider built later
     * starts on the image recorded here.
     */
    private final HashMap<String, Integer> mySliderImages = new HashMap<>();
    protected List<Bookmark> myMarks = new ArrayList<>();
    /**
     * Kept with start not after end by setSelection; both null when nothing is selected.
     */
    private ZLTextFixedPosition mySelectionStart, mySelectionEnd;

    protected ZLTextView() {
        myHeadingPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    protected abstract int getBackgroundColor();

    protected abstract int getTextColor();

    protected abstract int getTitleColor();

    protected abstract int getHighlightColor();

    protected abstract int getSelectionColor();

    public void setModel(List<ZLTextParagraph> paragraphs, boolean preview) {
        myParagraphs = paragraphs;
        myPreview = preview;
        myCurrent = 0;
        // Dropping the place before paginate opens the new book on its first page.
        myPlace = null;
        mySliders.clear();
        myImages.clear();
        paginate();
    }

    public List<ZLTextParagraph> getParagraphs() {
        return myParagraphs;
    }

    public void setMargins(int left, int right, int top, int bottom) {
        myLeftGap = left;
        myRightGap = right;
        myTopGap = top;
        myBottomGap = bottom;
    }

    public float getFontSize() {
        return myFontSize;
    }

    /** Lays the book out again in this size of letters, staying on the same place of the text. */
    public void setFontSize(float size) {
        myFontSize = size;
        relayout();
    }

    /** Lays the book out for a page of this size, staying on the same place of the text. */
    public void setPageSize(int width, int height) {
        myWidth = width;
        myHeight = height;
        relayout();
    }

    private void relayout() {
        // Taken before paginate rebuilds myPages; myPlace comes first, so repeated relayouts
        // return to the place gone to rather than drifting to the start of a page that moved.
        ZLTextPosition position = myPlace != null ? myPlace : getCurrentPosition();
        // Images were fitted to the old content size, so they are decoded again for the new one.
        myImages.clear();
        paginate();
        if (position != null)
            gotoPosition(position);
    }

    public int getPageCount() {
        return myPages.size();
    }

    /** The pages of the book's text, without a preview's purchase page. */
    public int getBookPageCount() {
        // Leaves out the purchase page that paginate appends to a preview.
        return myPages.size() - (myPreview ? 1 : 0);
    }

    /** The current page's number, from 1. */
    public int getCurrentPageNumber() {
        return myCurrent + 1;
    }

    public ZLTextFixedPosition getCurrentPosition() {
        return myPages.isEmpty() ? null : myPages.get(myCurrent).getStart();
    }

    /** Shows the page that holds position. */
    public void gotoPosition(ZLTextPosition position) {
        myPlace = position;
        // Scans from the last page back and stops at the first one starting at or before position,
        // which is the page holding it; with starts (0,0), (3,12), (5,0) a position (4,2) picks
        // page 1. Pages with no lines give null starts and are passed over.
        for (int i = myPages.size() - 1; i >= 0; i--) {
            ZLTextFixedPosition start = myPages.get(i).getStart();
            if (start != null && start.compareTo(position) <= 0) {
                myCurrent = i;
                return;
            }
        }
        // Reached when position lies before every page start, or there are no lines at all.
        myCurrent = 0;
    }

    /** The page at index; a page with no lines beyond the book's ends. */
    public ZLTextPage getPage(PageIndex index) {
        // next and previous step one page from myCurrent; any other index, null included, means
        // the current page.
        int i = myCurrent + (index == PageIndex.next ? 1 : index == PageIndex.previous ? -1 : 0);
        return i >= 0 && i < myPages.size() ? myPages.get(i) : new ZLTextPage();
    }

    @Override
    public boolean canScroll(PageIndex index) {
        if (index == PageIndex.next)
            return myCurrent + 1 < myPages.size();
        if (index == PageIndex.previous)
            return myCurrent > 0;
        return index == PageIndex.current;
    }

    /** Moves the current page on after a turn. */
    protected void turnPage(PageIndex index) {
        if (canScroll(index)) {
            myCurrent += index == PageIndex.next ? 1 : index == PageIndex.previous ? -1 : 0;
            // Clearing the place lets the next relayout follow the new page's start.
            myPlace = null;
        }
    }

    private int lineHeight(Paint paint) {
        // Adds a fifth of the font spacing between lines; the floor of 1 keeps layout moving down.
        return Math.max(1, Math.round(paint.getFontSpacing() * 1.2f));
    }

    private void setupPaints() {
        myTextPaint.setTextSize(myFontSize);
        myHeadingPaint.setTextSize(myFontSize * 1.3f);
        myMarginPaint.setTextSize(myFontSize * 0.7f);
    }

    private TextPaint paintFor(ZLTextParagraph paragraph) {
        return paragraph.Kind == ZLTextParagraph.Type.HEADING ? myHeadingPaint : myTextPaint;
    }

    /** The height of the header and of the footer strip. */
    protected int marginHeight() {
        // Sizes the paints first, as the margin paint follows myFontSize, which may have changed
        // since.
        setupPaints();
        return lineHeight(myMarginPaint);
    }

    protected int headerHeight() {
        return myTopGap + marginHeight();
    }

    protected int footerHeight() {
        return myBottomGap + marginHeight();
    }

    private int contentWidth() {
        return Math.max(1, myWidth - myLeftGap - myRightGap);
    }

    private int contentTop() {
        return headerHeight();
    }

    private int contentHeight() {
        // The page height minus the header and footer strips, each a margin gap plus one margin
        // line.
        return Math.max(1, myHeight - headerHeight() - footerHeight());
    }

    private void paginate() {
        setupPaints();
        myPages.clear();
        int pageHeight = contentHeight();
        ZLTextPage page = new ZLTextPage();
        int y = 0;
        for (int i = 0; i < myParagraphs.size(); i++) {
            ZLTextParagraph paragraph = myParagraphs.get(i);
            ArrayList<int[]> pieces = new ArrayList<>();
            int height;
            if (paragraph.Kind == ZLTextParagraph.Type.TEXT || paragraph.Kind == ZLTextParagraph.Type.HEADING) {
                TextPaint paint = paintFor(paragraph);
                height = lineHeight(paint);
                String text = paragraph.Text;
                for (int start = 0; start < text.length(); ) {
                    // breakText counts the chars that fit the content width; at least one is taken
                    // so a char wider than the line still moves on.
                    int end = start + Math.max(1, paint.breakText(text, start, text.length(), true, contentWidth(), null));
                    int space = text.lastIndexOf(' ', end);
                    // When text goes on past end and a space lies after start, the line is cut
                    // after that space to keep words whole: "the cat sat" with 9 chars fitting has
                    // its last space at 7, so the line is "the cat " and the next starts at "sat".
                    if (end < text.length() && space > start)
                        end = space + 1;
                    pieces.add(new int[]{start, end});
                    start = end;
                }
            } else {
                // A block takes one line, capped at the content height so it fits on a page.
                height = Math.min(pageHeight, blockHeight(i, paragraph));
                pieces.add(new int[]{0, 0});
            }
            for (int[] piece : pieces) {
                // A page is closed only when the line overflows and the page already holds a line,
                // so a line taller than the page is still placed.
                if (y + height > pageHeight && !page.Lines.isEmpty()) {
                    myPages.add(page);
                    page = new ZLTextPage();
                    y = 0;
                }
                // Top is relative to the content area; painting and hit tests add contentTop.
                page.Lines.add(new Line(i, piece[0], piece[1], y, height));
                y += height;
            }
            // Half a text line of space follows each paragraph; it can carry y past the page
            // height and force a break on the next line.
            y += lineHeight(myTextPaint) / 2;
        }
        // The open page is added when it has lines, or when there are no pages yet, so an empty
        // book still has one page.
        if (!page.Lines.isEmpty() || myPages.isEmpty())
            myPages.add(page);
        // Marks the last page of text, which comes before any purchase page.
        myPages.get(myPages.size() - 1).isSpecialEnd = true;
        if (myPreview) {
            ZLTextPage purchase = new ZLTextPage();
            purchase.isPurchasePage = true;
            myPages.add(purchase);
        }
        // Keeps the current page in range when the new layout has fewer pages.
        myCurrent = Math.min(myCurrent, myPages.size() - 1);
    }

    private int blockHeight(int index, ZLTextParagraph paragraph) {
        switch (paragraph.Kind) {
            case IMAGE:
                Bitmap image = image(index, paragraph);
                // An image that gives no bitmap still reserves one text line.
                return image == null ? lineHeight(myTextPaint) : image.getHeight();
            case SLIDER:
                // The second value answered is the slider's height for the content area.
                return slider(index, paragraph).getDisplayWidthHeight(contentWidth(), contentHeight())[1];
            default:
                // Any other block, a video here, takes three text lines.
                return 3 * lineHeight(myTextPaint);
        }
    }

    private Bitmap image(int index, ZLTextParagraph paragraph) {
        if (!myImages.containsKey(index)) {
            ImageFile file = ImageFile.byUrlPath(paragraph.Url);
            ZLAndroidImageData data = file == null ? null : ZLImageManager.Instance().getImageData(file);
            // Fitted within the content area and never enlarged, as ScaleUp is false.
            myImages.put(index, data == null ? null
                    : data.getBitmap(new ZLPaintContext.Size(contentWidth(), contentHeight(), false)));
        }
        return myImages.get(index);
    }

    private ZLTextImageSliderElement slider(int index, ZLTextParagraph paragraph) {
        ZLTextImageSliderElement slider = mySliders.get(index);
        if (slider == null) {
            slider = new ZLTextImageSliderElement(paragraph.Sources);
            // Looks the shown image up by the paragraph index as a string, the key
            // updateImageSliderParagraph stores under.
            Integer shown = mySliderImages.get(String.valueOf(index));
            slider.updateIndex(shown == null ? 0 : shown, String.valueOf(index));
            mySliders.put(index, slider);
        }
        return slider;
    }

    /** Keeps which image a paragraph's slider shows, for when it is painted again. */
    public void updateImageSliderParagraph(int imageIndex, String paragraphIndex) {
        if (paragraphIndex != null)
            mySliderImages.put(paragraphIndex, imageIndex);
    }

    /** The slider at x, y on the current page, placed where it is painted; null when none is. */
    protected ZLTextImageSliderElement sliderAt(int x, int y) {
        Line line = lineAt(x, y);
        if (line == null || myParagraphs.get(line.Paragraph).Kind != ZLTextParagraph.Type.SLIDER)
            return null;
        ZLTextImageSliderElement slider = slider(line.Paragraph, myParagraphs.get(line.Paragraph));
        // Given the size and place that paint gives it, so the slider answered has the bounds it
        // is drawn with.
        slider.setContentSize(contentWidth(), contentHeight());
        slider.setPosition(myLeftGap, contentTop() + line.Top);
        return slider;
    }

    /** The current page's line at x, y; null outside the lines. */
    protected Line lineAt(int x, int y) {
        for (Line line : getPage(PageIndex.current).Lines) {
            int top = contentTop() + line.Top;
            // A point matches a line by its height band and the content's horizontal span, right
            // edge included.
            if (y >= top && y < top + line.Height && x >= myLeftGap && x <= myLeftGap + contentWidth())
                return line;
        }
        return null;
    }

    /** The place in the text at x, y on the current page; null outside the text. */
    protected ZLTextFixedPosition positionAt(int x, int y) {
        Line line = lineAt(x, y);
        if (line == null)
            return null;
        ZLTextParagraph paragraph = myParagraphs.get(line.Paragraph);
        int offset = line.Start;
        if (line.End > line.Start)
            offset += paintFor(paragraph).breakText(paragraph.Text, line.Start, line.End, true, x - myLeftGap, null);
        // Clamped to the line's last char, and to Start for a block line whose End equals its
        // Start.
        return new ZLTextFixedPosition(line.Paragraph, Math.min(offset, Math.max(line.Start, line.End - 1)), 0);
    }

    /** The y of the top of the current page's line holding position, or -1. */
    protected int lineTop(ZLTextPosition position) {
        for (Line line : getPage(PageIndex.current).Lines) {
            // The element may equal End, so a position where one line ends and the next begins
            // matches the earlier line.
            if (line.Paragraph == position.getParagraphIndex()
                    && position.getElementIndex() >= line.Start && position.getElementIndex() <= Math.max(line.Start, line.End))
                return contentTop() + line.Top;
        }
        return -1;
    }

    public void setSelection(ZLTextFixedPosition start, ZLTextFixedPosition end) {
        // Swapped so start is never after end, as getText and rangeRect expect.
        if (start.compareTo(end) > 0) {
            ZLTextFixedPosition swap = start;
            start = end;
            end = swap;
        }
        mySelectionStart = start;
        mySelectionEnd = end;
    }

    public ZLTextFixedPosition getSelectionStart() {
        return mySelectionStart;
    }

    public ZLTextFixedPosition getSelectionEnd() {
        return mySelectionEnd;
    }

    /** The text from start up to and with end. */
    public String getText(ZLTextPosition start, ZLTextPosition end) {
        StringBuilder text = new StringBuilder();
        // Also stops at the end of the paragraph list.
        for (int i = start.getParagraphIndex(); i <= end.getParagraphIndex() && i < myParagraphs.size(); i++) {
            String paragraph = myParagraphs.get(i).Text;
            int from = i == start.getParagraphIndex() ? Math.min(start.getElementIndex(), paragraph.length()) : 0;
            // The +1 takes in the end char: start (2,4) and end (2,6) give chars 4 to 6 of
            // paragraph 2.
            int to = i == end.getParagraphIndex() ? Math.min(end.getElementIndex() + 1, paragraph.length()) : paragraph.length();
            // Paragraphs are joined by newlines; blocks bring their empty text.
            if (text.length() > 0)
                text.append('\n');
            if (from < to)
                text.append(paragraph, from, to);
        }
        return text.toString();
    }

    public String getSelectedText() {
        return mySelectionStart == null ? "" : getText(mySelectionStart, mySelectionEnd);
    }

    public void clearSelection() {
        mySelectionStart = null;
        mySelectionEnd = null;
    }

    @Override
    public boolean paint(ZLAndroidPaintContext context, PageIndex pageIndex, boolean highlightOnly) {
        setupPaints();
        Canvas canvas = context.Canvas;
        // Clears to the background first, so an empty page shows only that colour.
        canvas.drawColor(getBackgroundColor());
        ZLTextPage page = getPage(pageIndex);
        for (Line line : page.Lines) {
            ZLTextParagraph paragraph = myParagraphs.get(line.Paragraph);
            int top = contentTop() + line.Top;
            switch (paragraph.Kind) {
                case TEXT:
                case HEADING:
                    paintLine(canvas, paragraph, line, top);
                    break;
                case IMAGE:
                    Bitmap image = image(line.Paragraph, paragraph);
                    if (image != null)
                        canvas.drawBitmap(image, myLeftGap + (contentWidth() - image.getWidth()) / 2, top, myFillPaint);
                    break;
                case SLIDER:
                    ZLTextImageSliderElement slider = slider(line.Paragraph, paragraph);
                    // Placed before drawing, as sliderAt places it for hit tests.
                    slider.setContentSize(contentWidth(), contentHeight());
                    slider.setPosition(myLeftGap, top);
                    slider.drawImage(canvas);
                    break;
                case VIDEO:
                    myFillPaint.setColor(getTitleColor());
                    canvas.drawRect(myLeftGap, top, myLeftGap + contentWidth(), top + line.Height, myFillPaint);
                    // The play sign is drawn in the background colour on a title-coloured box;
                    // paintLine sets myTextPaint's colour again before drawing text.
                    myTextPaint.setColor(getBackgroundColor());
                    canvas.drawText("\u25B6", myLeftGap + contentWidth() / 2f, top + line.Height / 2f, myTextPaint);
                    break;
            }
        }
        return true;
    }

    private void paintLine(Canvas canvas, ZLTextParagraph paragraph, Line line, int top) {
        TextPaint paint = paintFor(paragraph);
        // Marks fill first, then the selection over them, then the text on top, so no fill hides
        // letters.
        for (Bookmark mark : myMarks)
            fillRange(canvas, paint, paragraph, line, top, mark, mark.getEnd(), getHighlightColor());
        if (mySelectionStart != null)
            fillRange(canvas, paint, paragraph, line, top, mySelectionStart, mySelectionEnd, getSelectionColor());
        paint.setColor(paragraph.Kind == ZLTextParagraph.Type.HEADING ? getTitleColor() : getTextColor());
        // drawText takes a baseline, so taking away the negative ascent puts the glyph tops at
        // top.
        canvas.drawText(paragraph.Text, line.Start, line.End, myLeftGap, top - paint.ascent(), paint);
    }

    /** Fills the part of line that lies from start up to and with end. */
    private void fillRange(Canvas canvas, Paint paint, ZLTextParagraph paragraph, Line line, int top,
                           ZLTextPosition start, ZLTextPosition end, int color) {
        Rect rect = rangeRect(paint, paragraph, line, top, start, end);
        if (rect != null) {
            myFillPaint.setColor(color);
            canvas.drawRect(rect, myFillPaint);
        }
    }

    private Rect rangeRect(Paint paint, ZLTextParagraph paragraph, Line line, int top,
                           ZLTextPosition start, ZLTextPosition end) {
        // The line start when the range begins in an earlier paragraph, and MAX_VALUE when it
        // begins in a later one, so from >= to leaves the line unfilled.
        int from = start.getParagraphIndex() < line.Paragraph ? line.Start
                : start.getParagraphIndex() == line.Paragraph ? Math.max(line.Start, start.getElementIndex()) : Integer.MAX_VALUE;
        // The line end when the range ends in a later paragraph, -1 when it ends in an earlier
        // one, else the end char included.
        int to = end.getParagraphIndex() > line.Paragraph ? line.End
                : end.getParagraphIndex() == line.Paragraph ? Math.min(line.End, end.getElementIndex() + 1) : -1;
        if (from >= to)
            return null;
        // Widths from the line's start give the fill's edges: with 10 px chars, from Start+2 and
        // to Start+5 fill 20 to 50 px right of the margin.
        int left = myLeftGap + (int) paint.measureText(paragraph.Text, line.Start, from);
        int right = myLeftGap + (int) paint.measureText(paragraph.Text, line.Start, to);
        return new Rect(left, top, right, top + line.Height);
    }

    /** The marks whose text covers x, y on the current page. */
    protected List<Bookmark> marksAt(int x, int y) {
        ArrayList<Bookmark> found = new ArrayList<>();
        ZLTextFixedPosition position = positionAt(x, y);
        if (position == null)
            return found;
        for (Bookmark mark : myMarks) {
            // A mark counts when position lies from the mark's own start through getEnd, both ends
            // included.
            if (mark.compareTo(position) <= 0 && mark.getEnd().compareTo(position) >= 0)
                found.add(mark);
        }
        return found;
    }

    /** Paints text across the middle of a header or footer strip, at the page's left margin. */
    protected void paintMargin(ZLAndroidPaintContext context, String text, int color) {
        setupPaints();
        myMarginPaint.setColor(color);
        // Centres one margin line in the strip: a 60 px strip with a 30 px line puts its top at
        // 15.
        float top = (context.getHeight() - lineHeight(myMarginPaint)) / 2f;
        context.Canvas.drawText(text, myLeftGap, top - myMarginPaint.ascent(), myMarginPaint);
    }
}
