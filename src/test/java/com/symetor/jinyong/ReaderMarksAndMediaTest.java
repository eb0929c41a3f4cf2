/*
 * Drives the reader under Robolectric as a user would, by sending raw touch events to the page
 * view and checking what follows in the bookmark database, the popups, started activities and
 * drawn pixels. Books are copied from assets and opened with ReaderTest's helpers, and text()
 * reads the reader app that EPUBReader holds statically, so it follows whichever book was opened
 * last. Popups and actions are reached by reflection on the private fields highlightWindow and
 * myActions, so renaming them breaks these tests. A long press returns its point so that a later
 * tap can land on the same words.
 */
package com.symetor.jinyong;

import static com.symetor.jinyong.ReaderTest.open;
import static com.symetor.jinyong.ReaderTest.options;
import static com.symetor.jinyong.ReaderTest.pageView;
import static com.symetor.jinyong.ReaderTest.sampleBook;
import static com.symetor.jinyong.ReaderTest.text;
import static com.symetor.jinyong.ReaderTest.turnNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydenix.ereader.AddNoteActiveity;
import com.cydenix.ereader.EPUBReader;
import com.cydenix.ereader.SearchActivity;
import com.cydenix.ereader.WebViewActivity;
import com.cydenix.ereader.libs.SQLiteBooksDatabase;
import com.cydenix.ereader.pf.Bookmark;
import com.cydenix.ereader.pf.BookmarkQuery;
import com.cydenix.ereader.pz.EPUBView;
import com.symetor.jinyong.other.Encrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10, 11 and 18: the reader's marks and popups, its pictures and video, its sample start. */
public class ReaderMarksAndMediaTest extends AppTest {

    /**
     * Down time and event time are the same instant and metaState is 0; callers pair a down with
     * an up themselves and choose how much run time passes between them.
     */
    private static void touch(EPUBView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Holds a finger on the page's second line until the reader selects the word there. */
    private static float[] longPressText(EPUBReader reader) throws Exception {
        EPUBView view = pageView(reader);
        // A third across and a quarter down is the point this helper treats as the page's second
        // line; it is returned so tapAt can hit the selected word again.
        float[] at = {view.getWidth() / 3f, view.getHeight() / 4f};
        touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Holding for 1500 ms of run time before the up is what makes the reader treat this as a
        // long press; with no run between down and up it arrives as a tap instead, as in tapAt.
        run(1500);
        touch(view, MotionEvent.ACTION_UP, at[0], at[1]);
        run(100);
        return at;
    }

    private static void tapAt(EPUBReader reader, float[] at) throws Exception {
        EPUBView view = pageView(reader);
        // Down and up go out back to back with no run between them, so the reader sees a short tap
        // on whatever lies at that point.
        touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(view, MotionEvent.ACTION_UP, at[0], at[1]);
        run(100);
    }

    /** The popup the reader shows now, or null. */
    private static View popup(Object action) throws Exception {
        // Each action object owns its own highlightWindow, so the result is null whenever that
        // action's window is hidden, even if another action's popup is showing.
        PopupWindow window = field(action, "highlightWindow");
        return window.isShowing() ? window.getContentView() : null;
    }

    /** The reader's action of that id. */
    private static Object action(String id) throws Exception {
        // An id missing from myActions gives null, and popup() would then fail when it reads
        // highlightWindow from it.
        return ((Map<?, ?>) field(EPUBReader.myFBReaderApp, "myActions")).get(id);
    }

    private static Object readPopup() throws Exception {
        return action("readPopup");
    }

    private static List<Bookmark> marks() {
        // Reads up to 100 marks from the app's database; the tests check get(0), the first mark
        // returned.
        return SQLiteBooksDatabase.Instance(RuntimeEnvironment.getApplication()).loadBookmarks(new BookmarkQuery(100));
    }

    @Test
    public void aBookmarkAddedInTheReaderIsListedAndKeptWhenTheBookOpensAgain() throws Exception {
        // A bookmark is added on page 2, the reader is finished, and the same book is opened
        // again, so the later checks prove the mark outlived the first reader.
        String book = sampleBook("books/3.epub");
        EPUBReader reader = open(options(book, "3"), new ReaderTest.Calls());
        turnNext(reader);
        ViewGroup menu = field(reader, "myMenu");
        // Menu child 4 adds a bookmark on the current page; the toast confirms it before the
        // reader closes.
        menu.getChildAt(4).performClick();
        assertEquals(reader.getString(R.string.reader_bookmark_added), ShadowToast.getTextOfLatestToast());
        reader.finish();

        EPUBReader again = open(options(book, "3"), new ReaderTest.Calls());
        ((ViewGroup) field(again, "myMenu")).getChildAt(5).performClick();
        // On the reopened book, menu child 5 opened a dialog listing the marks, which must hold
        // exactly the one made above.
        ListView list = dialog().getListView();
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        run(100);
        press(android.app.AlertDialog.BUTTON_POSITIVE);
        // Choosing the only mark and pressing the positive button must move the reader to page 2,
        // where the mark was made.
        assertEquals(2, text().getCurrentPageNumber());
        assertEquals(Bookmark.BOOKMARK, marks().get(0).getStyleId());
    }

    @Test
    public void aNoteOnASelectionIsKeptAndShownWhenItsTextIsTapped() throws Exception {
        EPUBReader reader = open(options(sampleBook("books/3.epub"), "3"), new ReaderTest.Calls());
        // The selection must be non-empty before the popup is used, or the note would have no text
        // to carry.
        float[] at = longPressText(reader);
        String selected = text().getSelectedText();
        assertFalse(selected.isEmpty());
        View popup = popup(readPopup());
        // On a new selection the search button is visible; the highlight test below shows the
        // popup hiding a button when it opens on an existing mark.
        assertFalse(popup.findViewById(R.id.btn_pop_search).getVisibility() == View.GONE);
        popup.findViewById(R.id.btn_pop_note).performClick();

        // The note form's first three children are the quoted selection, the note field and the
        // save button, in that order.
        AddNoteActiveity note = follow(reader, AddNoteActiveity.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) note.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(selected, ((TextView) form.getChildAt(0)).getText().toString());
        ((EditText) form.getChildAt(1)).setText("Remember this island.");
        form.getChildAt(2).performClick();
        // Saving finishes the note screen and stores both the annotation and the selected text on
        // the first mark.
        assertTrue(note.isFinishing());
        assertEquals("Remember this island.", marks().get(0).getAnnotationText());
        assertEquals(selected, marks().get(0).getText());

        // After a pause and resume, a tap on the noted words must open the popupNote action's
        // window with the note, not the selection popup.
        pauseAndResume(reader);
        tapAt(reader, at);
        PopupWindow window = field(action("popupNote"), "highlightWindow");
        assertTrue(window.isShowing());
        assertEquals("Remember this island.", ((TextView) window.getContentView().findViewById(R.id.notes_popup_text)).getText().toString());
    }

    @Test
    public void aHighlightIsKeptAndItsPopupDeletesIt() throws Exception {
        EPUBReader reader = open(options(sampleBook("books/3.epub"), "3"), new ReaderTest.Calls());
        float[] at = longPressText(reader);
        // Highlighting the long-pressed words stores a mark whose style is Bookmark.HIGHLIGHT.
        popup(readPopup()).findViewById(R.id.btn_pop_highlight).performClick();
        assertEquals(Bookmark.HIGHLIGHT, marks().get(0).getStyleId());

        // A tap on the highlighted words reopens readPopup with the highlight button GONE, and its
        // delete button removes the mark, leaving no marks at all.
        tapAt(reader, at);
        View popup = popup(readPopup());
        assertEquals(View.GONE, popup.findViewById(R.id.btn_pop_highlight).getVisibility());
        popup.findViewById(R.id.btn_pop_delete).performClick();
        assertTrue(marks().isEmpty());
    }

    @Test
    public void theSelectionPopupOpensTheBookSearchAndTheDictionary() throws Exception {
        EPUBReader reader = open(options(sampleBook("books/3.epub"), "3"), new ReaderTest.Calls());
        longPressText(reader);
        String word = text().getSelectedText();
        popup(readPopup()).findViewById(R.id.btn_pop_search).performClick();
        // The intent is peeked before follow() so it can be handed back with receiveResult, which
        // Robolectric matches against a request the reader started.
        Intent searchIntent = shadowOf(reader).peekNextStartedActivityForResult().intent;
        SearchActivity search = follow(reader, SearchActivity.class);
        ListView found = (ListView) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(found.getCount() >= 1);
        // The last search result is chosen, and its result intent is passed back as RESULT_OK; the
        // current page must then contain the selected word.
        shadowOf(found).performItemClick(found.getCount() - 1);
        shadowOf(reader).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(text().getText(text().getPage(com.cydenix.ereader.pz.ZLView.PageIndex.current).getStart(),
                text().getPage(com.cydenix.ereader.pz.ZLView.PageIndex.current).getEnd()).contains(word));

        longPressText(reader);
        String other = text().getSelectedText();
        popup(readPopup()).findViewById(R.id.btn_pop_dictionary).performClick();
        WebViewActivity dictionary = follow(reader, WebViewActivity.class);
        WebView page = field(dictionary, "myWebView");
        // The dictionary screen must load its lookup address with the second selection encoded as
        // UTF-8 form data, so a space, for example, arrives as a plus sign.
        assertEquals("https://dict.example/lookup?q=" + java.net.URLEncoder.encode(other, "UTF-8"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theSliderOpensThePhotoViewerWhichPagesThroughTheBooksImages() throws Exception {
        EPUBReader reader = open(options(sampleBook("epub/demo.epub"), "15"), new ReaderTest.Calls());
        EPUBView view = pageView(reader);
        Bitmap page = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(page));
        List<Integer> drawn = new ArrayList<>();
        // Each row's middle pixel is compared with the pixel at x = 2, taken as background; a run
        // counts rows that differ and is recorded when a background row ends it, so a run still
        // open at the last row is never added. Inside the loop, run is the local counter, not the
        // run helper.
        for (int row = 0, run = 0; row < page.getHeight(); row++) {
            if (page.getPixel(view.getWidth() / 2, row) != page.getPixel(2, row)) {
                run++;
            } else if (run > 0) {
                drawn.add(run);
                run = 0;
            }
        }
        // A run of exactly 400 rows shows the cover picture was drawn at its full height.
        assertTrue(drawn.toString(), drawn.contains(400)); // the cover picture is 300 x 400
        turnNext(reader); // the slider follows the cover
        ViewPager pager = tapSlider(view);
        // The viewer holds three pictures; after moving to the last one, the captions of all the
        // pager's current children are joined, and one of them must be the expected caption.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        run(100);
        StringBuilder captions = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++)
            captions.append(((TextView) pager.getChildAt(i).findViewById(R.id.txt_caption)).getText()).append(';');
        assertTrue(captions.toString(), captions.toString().contains("Hill temple"));
    }

    @Test
    public void aSliderPictureMissingFromTheBookShowsAnEmptyFrame() throws Exception {
        File book = new File(sampleBook("epub/demo.epub"));
        File missing = new File(book.getParent(), "missing.epub");
        // Rebuilds the book next to the original as missing.epub, leaving out each entry whose
        // name ends in pic1.png; each kept entry gets a fresh ZipEntry, so its sizes and method
        // are set again by the output stream.
        try (ZipFile in = new ZipFile(book); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(missing))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                if (!entry.getName().endsWith("pic1.png")) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(Encrypt.StreamToBytes(in.getInputStream(entry)));
                }
            }
        }
        EPUBReader reader = open(options(missing.getPath(), "16"), new ReaderTest.Calls());
        turnNext(reader); // the slider's page is drawn
        assertEquals(2, text().getCurrentPageNumber());
        // The pager still has three pages though one picture file is gone, so the viewer keeps a
        // frame for the missing picture.
        assertEquals(3, tapSlider(pageView(reader)).getAdapter().getCount());
    }

    /** Taps the slider on the page shown, and gives the pager of the photo viewer it opens. */
    private static ViewPager tapSlider(EPUBView view) throws Exception {
        // y stays -1 until a hit is found; the scan steps down 10 pixels at a time on the middle
        // column, and the first top where onPress returns something is pressed 30 pixels lower, so
        // a hit at 120 gives a tap at 150.
        float y = -1;
        for (int top = 0; top < view.getHeight() && y < 0; top += 10) {
            if (text().onPress(view.getWidth() / 2, top) != null)
                y = top + 30;
        }
        // Fails here when no row of the page answered onPress, before any touch is sent.
        assertTrue(y > 0);
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, y);
        run(100);

        // The photo viewer is taken to be the latest dialog shown, and its pager is found by
        // searching the whole decor view.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        return findPager(viewer.getWindow().getDecorView());
    }

    /**
     * Depth first and in child order, so the first ViewPager met is returned; null when the tree
     * holds none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager)
            return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void aVideoIsUnpackedFromTheBookAndHandedToAPlayer() throws Exception {
        EPUBReader reader = open(options(sampleBook("epub/demo.epub"), "15"), new ReaderTest.Calls());
        turnNext(reader);
        EPUBView view = pageView(reader);
        // Taps run down the middle from an eighth of the height in 20-pixel steps;
        // getNextStartedActivity removes each started intent, so intents that are not ACTION_VIEW
        // are dropped and the probe continues.
        for (int top = view.getHeight() / 8; top < view.getHeight(); top += 20) {
            touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, top);
            touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, top);
            run(50);
            Intent player = shadowOf(reader).getNextStartedActivity();
            if (player != null && Intent.ACTION_VIEW.equals(player.getAction())) {
                // The player must be given the clip unpacked into book 15's cache folder, and the
                // file there must hold data.
                assertTrue(player.getData().getPath().endsWith("/cache/.15/OEBPS/media/clip.mp4"));
                assertTrue(new File(player.getData().getPath()).length() > 0);
                return;
            }
        }
        // Reached only when no tap in the whole column started a view intent.
        throw new AssertionError("no video player was asked for");
    }

    @Test
    public void theSampleStartOpensABundledPreviewAndHearsTheReader() throws Exception {
        // The permission is granted before the sample screen starts, since the start asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        com.cydenix.ereader.MainActivity sample = start(com.cydenix.ereader.MainActivity.class);
        // The sample's button appears some time after start, so the test waits for it before
        // clicking.
        runUntil(() -> sample.findViewById(R.id.coolEpub) != null);
        sample.findViewById(R.id.coolEpub).performClick();
        EPUBReader reader = follow(sample, EPUBReader.class);
        run(200);
        // Turning as many times as the book has pages goes one turn past the last page, and the
        // sample screen's pb_share text must then show what the reader told its host.
        for (int i = 0; i < text().getBookPageCount(); i++)
            turnNext(reader);
        assertEquals("Request Buy BookId:: 2", ((TextView) sample.findViewById(R.id.pb_share)).getText().toString());

        reader.finish();
        sample.findViewById(R.id.btn_mo).performClick();
        follow(sample, EPUBReader.class);
        // The second sample button opens another book, which must have been unpacked under book
        // 13's cache folder in external storage.
        File unpacked = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.symetor.jinyong/cache/.13/OEBPS/chapter1.xhtml");
        assertTrue(unpacked.getPath(), unpacked.exists());
    }
}
