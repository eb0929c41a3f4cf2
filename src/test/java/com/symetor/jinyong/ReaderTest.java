/*
 * Tests paging in the reader, and holds the helpers the other reader and shelf tests import:
 * copying a sample book, building the options map, opening the reader from a host activity, and
 * reading or turning pages. Pages turn only through touches on the page view, and tap then draws
 * the view repeatedly so that each turn animation can end before the next check. Calls records
 * every listener callback as a "call:bookId" string, so tests check what the reader told its host
 * by looking in heard. The tests cover turns under each animation, the end of a preview, the last
 * page, letter sizes and colour profiles.
 */
package com.symetor.jinyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cydenix.ereader.EPUBReader;
import com.cydenix.ereader.libs.EPUBReaderListener;
import com.cydenix.ereader.pf.ColorProfile;
import com.cydenix.ereader.pf.FBView;
import com.cydenix.ereader.pz.EPUBView;
import com.cydenix.ereader.pz.ZLTextPage;
import com.cydenix.ereader.pz.ZLTextPosition;
import com.cydenix.ereader.pz.ZLView;
import com.symetor.jinyong.other.Encrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: reading in the paged reader. */
public class ReaderTest extends AppTest {

    /** Hears the reader's calls, as "call:bookId". */
    static class Calls implements EPUBReaderListener {
        /**
         * Entries are appended in the order the reader makes its calls.
         */
        final ArrayList<String> heard = new ArrayList<>();

        public void closeBook(String id) { heard.add("closeBook:" + id); }
        public void tryDownloadBook(String id) { heard.add("tryDownloadBook:" + id); }
        public void tryReadTotalBook(String id) { heard.add("tryReadTotalBook:" + id); }
        public void tryReadLastPage(String id) { heard.add("tryReadLastPage:" + id); }
        public void tryOpenRecommendPage(String id) { heard.add("tryOpenRecommendPage:" + id); }
        public void tryDownloadFont(ArrayList<String> fonts, String id) { heard.add("tryDownloadFont:" + id); }
        /**
         * Only the "page" value is kept, so reaching page 2 of book 3 is heard as "progress:3:2";
         * a map without that key gives "progress:3:null".
         */
        public void tryUpdateProgressOfBook(String id, HashMap<String, String> progress) { heard.add("progress:" + id + ":" + progress.get("page")); }
        public void tryViewBookDetail(String id) { heard.add("tryViewBookDetail:" + id); }
        public void tryViewBookComment(String id) { heard.add("tryViewBookComment:" + id); }
        public void tryShareBook(String id, String title, String text) { heard.add("tryShareBook:" + id); }
        public void unzipEpubFinished(String dir) { heard.add("unzipEpubFinished:" + dir); }
    }

    /** Copies a book of the reader's sample assets into the cache, as its sample start does. */
    static String sampleBook(String asset) throws Exception {
        // The copy is named after the asset's last path segment in the external cache folder, so
        // books/3.epub becomes 3.epub there and replaces any earlier copy of that name.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), new File(asset).getName());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
             FileOutputStream out = new FileOutputStream(file)) {
            // The whole asset is read into memory and written at once.
            out.write(Encrypt.StreamToBytes(in));
        }
        return file.getPath();
    }

    static HashMap<String, String> options(String target, String bookId) {
        // Each open gets a title built from the book id and letter sizes bounded from 12 to 36;
        // tests add further keys such as is_preview to the returned map.
        HashMap<String, String> options = new HashMap<>();
        options.put("target_file", target);
        options.put("book_id", bookId);
        options.put("book_title", "Sample " + bookId);
        options.put("max_font_size", "36");
        options.put("min_font_size", "12");
        return options;
    }

    /** Opens the reader from a host activity, as EPUBReader.initActivity does. */
    static EPUBReader open(HashMap<String, String> options, EPUBReaderListener listener) throws Exception {
        Activity host = start(Activity.class);
        // isbookinited is static, so it is cleared before each open rather than carried over from
        // a reader opened earlier in the same run.
        EPUBReader.isbookinited = false;
        EPUBReader.initActivity(listener, host, options);
        // initActivity starts the reader from the host, and follow turns that started intent into
        // the running reader.
        EPUBReader reader = follow(host, EPUBReader.class);
        run(200);
        return reader;
    }

    static FBView text() {
        return EPUBReader.myFBReaderApp.getTextView();
    }

    static String pageText() {
        // The text between the current page's start and end positions, which tests compare before
        // and after a turn.
        ZLTextPage page = text().getPage(ZLView.PageIndex.current);
        return text().getText(page.getStart(), page.getEnd());
    }

    static EPUBView pageView(EPUBReader reader) throws Exception {
        return field(reader, "myView");
    }

    /** Taps the page at x, y and draws it until the turn it starts has ended. */
    static void tap(EPUBReader reader, float x, float y) throws Exception {
        EPUBView view = pageView(reader);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms at the same point, so the reader sees a tap rather than
        // a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Forty draws with 20 ms of run time between them give the turn about 800 ms to animate;
        // with fewer frames the page number could be read mid-turn.
        for (int i = 0; i < 40; i++) {
            view.draw(new Canvas(frame));
            run(20);
        }
    }

    static void turnNext(EPUBReader reader) throws Exception {
        EPUBView view = pageView(reader);
        // Ten pixels in from the right edge at half height turns forward; turnBack taps ten pixels
        // from the left edge to go back.
        tap(reader, view.getWidth() - 10, view.getHeight() / 2f);
    }

    static void turnBack(EPUBReader reader) throws Exception {
        tap(reader, 10, pageView(reader).getHeight() / 2f);
    }

    @Test
    public void aBoughtBookOpensFromItsDetailOnItsFirstPage() throws Exception {
        server.markPaid(EMAIL, "jy_v1_06");
        logIn(EMAIL, PASSWORD);
        BookTypeActivity detail = detail("06", "0");
        download(detail, "v106");
        click(detail, "runBtn");
        run(300);
        follow(detail, EPUBReader.class);
        // The list of store requests made on the main thread must be empty after the bought book
        // opens.
        assertEquals(List.of(), mainThreadRequests("store.example"));
        run(200);

        assertEquals(1, text().getCurrentPageNumber());
        assertTrue(pageText(), pageText().startsWith("The Promise\nThree friends sat by the lake of cranes"));
    }

    @Test
    public void tapsTurnThePagesForwardAndBackWithEachPageTurn() throws Exception {
        Calls calls = new Calls();
        EPUBReader reader = open(options(sampleBook("books/3.epub"), "3"), calls);
        String first = pageText();
        // Each page animation is saved as the preference before its turn, and every pass must go
        // to page 2 and back to the first page's exact text.
        for (ZLView.Animation turn : ZLView.Animation.values()) {
            com.cydenix.ereader.libs.SharedPref.saveData("page_animation", turn.name());
            turnNext(reader);
            assertEquals(turn.name(), 2, text().getCurrentPageNumber());
            assertTrue(!pageText().equals(first));
            turnBack(reader);
            assertEquals(turn.name(), 1, text().getCurrentPageNumber());
            assertEquals(first, pageText());
        }
        // The host must have been told of progress to page 2 of book 3 at least once.
        assertTrue(calls.heard.contains("progress:3:2"));
    }

    @Test
    public void aPreviewStopsAtItsEndAndAsksTheHostForTheBook() throws Exception {
        Calls calls = new Calls();
        HashMap<String, String> options = options(sampleBook("books/2.epub"), "2");
        options.put("is_preview", "YES");
        options.put("is_free_of_full_version", "NO");
        EPUBReader reader = open(options, calls);
        int pages = text().getBookPageCount();
        // Starting on page 1, pages - 1 turns reach the last page; the extra turn afterwards must
        // leave it there and ask the host for the whole book.
        for (int i = 1; i < pages; i++)
            turnNext(reader);
        assertEquals(pages, text().getCurrentPageNumber());
        turnNext(reader);
        assertEquals(pages, text().getCurrentPageNumber());
        assertTrue(calls.heard.contains("tryReadTotalBook:2"));
    }

    @Test
    public void theLastPageOfABookSaysSoAndTellsTheHost() throws Exception {
        Calls calls = new Calls();
        EPUBReader reader = open(options(sampleBook("books/4.epub"), "11"), calls);
        int pages = text().getBookPageCount();
        for (int i = 1; i < pages; i++)
            turnNext(reader);
        // One turn past the last page keeps the page, shows the last-page toast and tells the
        // host.
        turnNext(reader);
        assertEquals(pages, text().getCurrentPageNumber());
        assertEquals(reader.getString(R.string.reader_last_page), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.heard.contains("tryReadLastPage:11"));
    }

    @Test
    public void biggerLettersMakeMorePagesAndTheColoursChangeTheProfile() throws Exception {
        EPUBReader reader = open(options(sampleBook("books/1.epub"), "12"), new Calls());
        // getPageCount is read before any change, as the base that both later letter sizes are
        // compared with.
        int pages = text().getPageCount();
        turnNext(reader);
        turnNext(reader);
        ZLTextPosition read = text().getPage(ZLView.PageIndex.current).getStart();
        ViewGroup menu = field(reader, "myMenu");
        // Six clicks on menu child 1 make bigger letters and more pages, and the page shown must
        // still contain the position read before the change.
        for (int i = 0; i < 6; i++)
            menu.getChildAt(1).performClick();
        assertTrue(text().getPageCount() > pages);
        ZLTextPage current = text().getPage(ZLView.PageIndex.current);
        assertTrue(current.getStart().compareTo(read) <= 0 && current.getEnd().compareTo(read) >= 0);
        // Twelve clicks on menu child 0 make the letters smaller than at the start, so there are
        // fewer pages than the base count.
        for (int i = 0; i < 12; i++)
            menu.getChildAt(0).performClick();
        assertTrue(text().getPageCount() < pages);

        menu.getChildAt(2).performClick();
        EPUBView view = pageView(reader);
        Bitmap page = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(page));
        int night = ColorProfile.get(ColorProfile.NIGHT).BackgroundOption.getValue().getIntValue();
        // Menu child 2 switches to the night profile; the pixel near the left edge must match its
        // background within 8 on each colour channel.
        int shown = page.getPixel(2, view.getHeight() / 2);
        assertTrue(Math.abs(Color.red(night) - Color.red(shown)) < 8 && Math.abs(Color.green(night) - Color.green(shown)) < 8
                && Math.abs(Color.blue(night) - Color.blue(shown)) < 8);

        menu.getChildAt(6).performClick(); // the custom colours
        run(100);
        View picker = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        float margin = reader.getResources().getDimension(R.dimen.color_pricker_magrin_left_right);
        long now = SystemClock.uptimeMillis();
        // The colour picker is touched at twice its side margin on both axes, and its left
        // selection point must end up at that same spot.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2 * margin, 2 * margin, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2 * margin, 2 * margin, 0));
        PointF background = field(picker, "mLeftSelectPoint");
        assertEquals(new PointF(2 * margin, 2 * margin), background);
    }
}
