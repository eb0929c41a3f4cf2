/*
 * Draws the book's pages and turns touches into reader actions. Colours come from the profile
 * named by the color_profile setting and are read again on every call, so a change shows on the
 * next paint. A single tap is tested in a fixed order: an open popup, then a mark under the
 * finger, then an image or video paragraph, then the page thirds. A long press selects a word, and
 * a drag after it extends the selection. Selections can be saved as marks in the books database;
 * refresh then resets the widget, reloads the painted marks through FBReaderApp, and repaints.
 */
package com.cydenix.ereader.pf;

import android.view.MotionEvent;

import com.cydenix.ereader.EPUBReader;
import com.cydenix.ereader.libs.SQLiteBooksDatabase;
import com.cydenix.ereader.libs.SharedPref;
import com.cydenix.ereader.pz.EPUBView;
import com.cydenix.ereader.pz.ZLAndroidPaintContext;
import com.cydenix.ereader.pz.ZLTextFixedPosition;
import com.cydenix.ereader.pz.ZLTextImageRegionSoul;
import com.cydenix.ereader.pz.ZLTextImageSliderElement;
import com.cydenix.ereader.pz.ZLTextParagraph;
import com.cydenix.ereader.pz.ZLTextVideoElement;
import com.cydenix.ereader.pz.ZLTextVideoRegionSoul;
import com.cydenix.ereader.pz.ZLTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The book's page view: the colours of the chosen profile, the header and footer, and what
 * taps, drags and long presses on the page do.
 */
public class FBView extends ZLTextView {
    /**
     * The speed given to every animated page turn started here.
     */
    private static final int SPEED = 4;

    public final EPUBReader myFbReader;
    public final FBReaderApp myReader;

    FBView(EPUBReader reader, FBReaderApp app) {
        myFbReader = reader;
        myReader = app;
    }

    /**
     * Falls back to the day profile when no profile has been saved.
     */
    private ColorProfile profile() {
        return ColorProfile.get(SharedPref.readData("color_profile", ColorProfile.DAY));
    }

    @Override
    protected int getBackgroundColor() {
        return profile().BackgroundOption.getValue().getIntValue();
    }

    @Override
    protected int getTextColor() {
        return profile().RegularTextOption.getValue().getIntValue();
    }

    @Override
    protected int getTitleColor() {
        return profile().TitleOption.getValue().getIntValue();
    }

    @Override
    protected int getHighlightColor() {
        return profile().HighlightingOption.getValue().getIntValue();
    }

    @Override
    protected int getSelectionColor() {
        return profile().SelectionBackgroundOption.getValue().getIntValue();
    }

    private final HeaderArea myHeader = new HeaderArea() {
        @Override
        public int getHeight() {
            return headerHeight();
        }

        @Override
        public void paint(ZLAndroidPaintContext context, PageIndex pageIndex) {
            // Needs an open book, since the header shows Model.Book's title.
            paintMargin(context, myReader.Model.Book.getTitle(), profile().HeaderOption.getValue().getIntValue());
        }
    };

    private final FooterArea myFooter = new FooterArea() {
        @Override
        public int getHeight() {
            return footerHeight();
        }

        @Override
        public void paint(ZLAndroidPaintContext context, PageIndex pageIndex) {
            // Numbers the page being prepared: next adds 1 and previous subtracts 1, so with the
            // current page at 5, a next page shows "6 / N".
            int page = getCurrentPageNumber() + (pageIndex == PageIndex.next ? 1 : pageIndex == PageIndex.previous ? -1 : 0);
            paintMargin(context, page + " / " + getBookPageCount(), profile().FooterOption.getValue().getIntValue());
        }
    };

    @Override
    public HeaderArea getHeaderArea() {
        return myHeader;
    }

    @Override
    public FooterArea getFooterArea() {
        return myFooter;
    }

    @Override
    public Animation getAnimationType() {
        // The saved value must name an Animation constant, or valueOf throws
        // IllegalArgumentException; shift is the default.
        return Animation.valueOf(SharedPref.readData("page_animation", Animation.shift.name()));
    }

    @Override
    public void onScrollingFinished(PageIndex pageIndex) {
        // The page is turned before the reader is told, so onPageChanged sees the new page.
        turnPage(pageIndex);
        myFbReader.onPageChanged();
    }

    private EPUBView widget() {
        // The app's view widget is expected to be an EPUBView; any other type fails this cast.
        return (EPUBView) myReader.getViewWidget();
    }

    /** The page view takes no gesture for itself. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** The image slider pressed at x, y, to take the gesture; null when there is none. */
    public ZLTextImageSliderElement onPress(int x, int y) {
        return sliderAt(x, y);
    }

    public boolean isDoubleTapSupported() {
        return false;
    }

    public void onFingerDoubleTap(int x, int y) {
    }

    /** Vertical drags don't change the brightness. */
    public void enableBrightnessAdjustmentInProgress(int y, int x) {
    }

    /**
     * A tap closes an open popup; on a mark it opens the mark's popup, on an image or a video
     * its own; else the left third turns back, the right third on, and the middle shows the menu.
     */
    @Override
    public boolean onFingerSingleTap(int x, int y) {
        // The second action runs only when the first returns false, so one tap closes at most what
        // these calls report and then hides everything.
        if (myReader.runActionWithResult(FBReaderApp.ACTION_READ_POPUP)
                || myReader.runActionWithResult(FBReaderApp.ACTION_POPUP_NOTE)) {
            hideAllView();
            return true;
        }
        List<Bookmark> marks = marksAt(x, y);
        if (!marks.isEmpty()) {
            // When several marks lie under the finger, the first one in the list is used.
            Bookmark mark = marks.get(0);
            // Only a note with non-empty annotation text opens the note popup, with the mark and
            // its end; any other mark, including a note without text, opens the read popup.
            if (mark.getStyleId() == Bookmark.NOTE && mark.getAnnotationText() != null && !mark.getAnnotationText().isEmpty())
                myReader.runAction(FBReaderApp.ACTION_POPUP_NOTE, mark, x, y, mark, mark.getEnd());
            else
                myReader.runAction(FBReaderApp.ACTION_READ_POPUP, mark, x, y, x, y, 1);
            return true;
        }
        ZLTextFixedPosition position = positionAt(x, y);
        if (position != null) {
            // The paragraph under the finger decides: an image opens the read popup with its
            // region and the progress as text, and a video opens the video action with its
            // sources.
            ZLTextParagraph paragraph = getParagraphs().get(position.ParagraphIndex);
            if (paragraph.Kind == ZLTextParagraph.Type.IMAGE) {
                myReader.runAction(FBReaderApp.ACTION_READ_POPUP, null, x, y, x, y, 3,
                        new ZLTextImageRegionSoul(position.ParagraphIndex, paragraph.Url), String.valueOf(getProgress()));
                return true;
            }
            if (paragraph.Kind == ZLTextParagraph.Type.VIDEO) {
                myReader.runAction(FBReaderApp.ACTION_OPEN_VIDEO, new ZLTextVideoRegionSoul(new ZLTextVideoElement(paragraph.Sources)));
                return true;
            }
        }
        int width = myFbReader.getPageWidth();
        // Integer thirds of the page width: with width 900, x below 300 turns back, x above 600
        // turns on, and 300 to 600 toggles the menu.
        if (x < width / 3)
            widget().startAnimatedScrolling(PageIndex.previous, Direction.rightToLeft, SPEED);
        else if (x > width * 2 / 3)
            widget().startAnimatedScrolling(PageIndex.next, Direction.rightToLeft, SPEED);
        else
            myFbReader.toggleMenu();
        return true;
    }

    /** How far into the book the current page is, in percent. */
    public int getProgress() {
        // Page 30 of 120 gives 25. Integer division rounds down, and max keeps a page count of 0
        // from dividing by zero.
        return 100 * getCurrentPageNumber() / Math.max(1, getBookPageCount());
    }

    /**
     * A drag begins on press, follows the finger on move, and on release is run to its end by
     * animation.
     */
    public void onFingerPress(int x, int y) {
        widget().startManualScrolling(x, y, Direction.rightToLeft);
    }

    public void onFingerMove(int x, int y) {
        widget().scrollManuallyTo(x, y);
    }

    public void onFingerRelease(int x, int y) {
        widget().startAnimatedScrolling(x, y, SPEED);
    }

    /** Selects the word or phrase at x, y and opens the selection popup. */
    @Override
    public boolean onFingerLongPress(int x, int y) {
        ZLTextFixedPosition position = positionAt(x, y);
        if (position == null)
            return false;
        // The element index is used as a character index into the paragraph text. The word grows
        // in both directions over letters and digits: in "good day", index 6 gives start 5 and end
        // 7. A tap on the space at index 4 gives start 0 and end 7.
        String text = getParagraphs().get(position.ParagraphIndex).Text;
        int start = position.ElementIndex;
        int end = position.ElementIndex;
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1)))
            start--;
        while (end + 1 < text.length() && Character.isLetterOrDigit(text.charAt(end + 1)))
            end++;
        // Both ends are built with character index 0, so the selection runs between element
        // indices.
        select(new ZLTextFixedPosition(position.ParagraphIndex, start, 0), new ZLTextFixedPosition(position.ParagraphIndex, end, 0));
        myReader.runAction(FBReaderApp.ACTION_READ_POPUP, null, x, y, x, y, 2);
        return true;
    }

    public void onFingerMoveAfterLongPress(int x, int y) {
        ZLTextFixedPosition position = positionAt(x, y);
        // Only the end moves; the start fixed by the long press stays, and nothing happens without
        // a selection.
        if (position != null && getSelectionStart() != null)
            select(getSelectionStart(), position);
    }

    public boolean onFingerReleaseAfterLongPress(int x, int y) {
        return true;
    }

    private void select(ZLTextFixedPosition start, ZLTextFixedPosition end) {
        setSelection(start, end);
        // Copies the selection ends into the reader activity, so code there sees the same range as
        // the view.
        myFbReader.selectedStartPosition = getSelectionStart();
        myFbReader.selectedEndPosition = getSelectionEnd();
        refresh();
    }

    /** Closes the menu and the popups, and drops the selection. */
    public void hideAllView() {
        myFbReader.hideMenu();
        myReader.runAction(FBReaderApp.ACTION_READ_POPUP);
        myReader.runAction(FBReaderApp.ACTION_POPUP_NOTE);
        clearSelection();
        refresh();
    }

    /** Keeps the selection as a highlight. */
    public void addHighlight() {
        // Without a selection nothing is saved.
        if (getSelectionStart() == null)
            return;
        saveMark(getSelectionStart(), getSelectionEnd(), Bookmark.HIGHLIGHT, null);
        clearSelection();
        // refresh reloads the marks, so the new highlight is painted.
        refresh();
    }

    /** Keeps a mark of this book from start to end. */
    public Bookmark saveMark(ZLTextFixedPosition start, ZLTextFixedPosition end, int style, String annotation) {
        FBReaderApp.Book book = myReader.Model.Book;
        // The new mark gets id 0, the text between the two positions, and the current time. It
        // needs an open book for its id and title.
        Bookmark mark = new Bookmark(0, book.getId(), book.getTitle(), getText(start, end), annotation,
                start, end, style, new Date());
        SQLiteBooksDatabase.Instance(myFbReader).saveBookmark(mark);
        return mark;
    }

    /** The marks of this book, newest first. */
    public List<Bookmark> loadMarks() {
        ArrayList<Bookmark> marks = new ArrayList<>();
        // Loads every mark (the limit is Integer.MAX_VALUE) and keeps those of the open book. Each
        // is inserted at index 0, which reverses the database's order.
        for (Bookmark mark : SQLiteBooksDatabase.Instance(myFbReader).loadBookmarks(new BookmarkQuery(Integer.MAX_VALUE))) {
            if (mark.getBookId() == myReader.Model.Book.getId())
                marks.add(0, mark);
        }
        return marks;
    }

    /** Reads the highlights and notes to paint again. */
    void reloadMarks() {
        ArrayList<Bookmark> painted = new ArrayList<>();
        for (Bookmark mark : loadMarks()) {
            // Plain bookmarks are not painted on the page; highlights and notes are.
            if (mark.getStyleId() != Bookmark.BOOKMARK)
                painted.add(mark);
        }
        myMarks = painted;
    }

    /** The re-layout after a change: pages painted again from the marks kept. */
    private void refresh() {
        // Before a widget exists nothing is redrawn. After that, the reset comes first and the
        // marks are reloaded before the repaint, so the new pages show the current marks.
        if (myReader.getViewWidget() == null)
            return;
        myReader.getViewWidget().reset();
        myReader.clearTextCaches();
        myReader.getViewWidget().repaint();
    }
}
