/*
 * Tests the shelf screens around the reader: bookmarks, search, the intro video and the web store.
 * Grid cells are tapped with raw touch events once the grid has built them, and results are read
 * from private fields such as dataCache and gridviewCache by reflection. The bookmark test first
 * makes its marks in the reader, and the store test sets up the data folder that the app's start
 * would leave. Several tests end by following the activity a tap started and checking its intent
 * extras.
 */
package com.symetor.jinyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.cydenix.ereader.EPUBReader;
import com.symetor.jinyong.other.Encrypt;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Values;
import com.symetor.jinyong.widgets.MyGridView;

import java.util.Map;

import org.junit.Test;

/** Jobs 12, 13, 14 and 17: the bookmarks, search, video and store screens. */
public class ShelfScreensTest extends AppTest {

    /** Taps the grid's cell at pos with a finger, once its rows are built. */
    private static void tapCell(MyGridView grid, int pos) throws Exception {
        // gridviewCache maps a position to its built cell; the wait ends once that cell exists,
        // and the touch at 5, 5 lies inside the cell, with the up 50 ms after the down.
        Map<Integer, FrameLayout> cells = field(grid, "gridviewCache");
        runUntil(() -> cells.get(pos) != null);
        long now = SystemClock.uptimeMillis();
        cells.get(pos).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cells.get(pos).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void aBookmarkMadeInTheReaderIsListedAndReopensTheBookThere() throws Exception {
        // Two bookmarks are made, on page 1 and then on page 2, before the reader is closed and
        // the shelf opened.
        server.markPaid(EMAIL, "jy_v2_all");
        logIn(EMAIL, PASSWORD);
        BookTypeActivity detail = detail("09", "1");
        download(detail, "v209");
        click(detail, "runBtn");
        run(300);
        EPUBReader reader = follow(detail, EPUBReader.class);
        run(200);
        ((ViewGroup) field(reader, "myMenu")).getChildAt(4).performClick();
        ReaderTest.turnNext(reader);
        ((ViewGroup) field(reader, "myMenu")).getChildAt(4).performClick();
        reader.finish();

        IndexActivity shelf = start(IndexActivity.class);
        // topBar is read from the IndexActivity class rather than the instance, so it is a static
        // field there.
        click(field(IndexActivity.class, "topBar"), "bookMarkBtn");
        BookmarkActivity bookmarks = follow(shelf, BookmarkActivity.class);
        BookmarkListLayer list = field(bookmarks, "bookmarkListLayer");
        MyGridView grid = field(list, "myGridView");
        run(500);
        // The first listed mark must belong to the book just read, and tapping it must reopen that
        // book at page 2 from its file in the detail screen's cache.
        assertTrue(texts(grid).startsWith("The Painted Fan (New edition)\n"));
        tapCell(grid, 0);
        follow(bookmarks, EPUBReader.class);
        run(200);
        assertEquals(2, ReaderTest.text().getCurrentPageNumber());
        assertEquals(detail.getExternalCacheDir() + "/20.epub", EPUBReader.myFBReaderApp.Model.Book.File.getPath());
    }

    @Test
    public void withNoBookmarksTheListIsEmpty() throws Exception {
        BookmarkActivity bookmarks = start(BookmarkActivity.class);
        run(300);
        // With no marks made, the bookmark list's dataCache must be empty after loading.
        assertTrue(((java.util.List<?>) field(field(bookmarks, "bookmarkListLayer"), "dataCache")).isEmpty());
    }

    @Test
    public void aSearchFindsBothEditionsOfABookAndOpensItsDetail() throws Exception {
        SearchActivity search = start(SearchActivity.class, new Intent().putExtra("version", "0").putExtra("list", "0"));
        SearchTopBar bar = field(search, "searchTopBar");
        bar.searchEdTxt.setText("Bells");
        click(bar, "searchBtn");
        SearchListLayer results = field(SearchActivity.class, "searchListLayer");
        MyGridView grid = field(results, "myGridView");
        run(500);
        String shown = texts(grid);
        // Both editions of the searched book must be listed, with the old edition first.
        assertTrue(shown, shown.startsWith("Twelve Bells (Old edition)\n"));
        assertTrue(shown, shown.contains("Twelve Bells (New edition)\n"));
        // Cell 1 is the new edition, so the detail screen must open with bookid 12 and version 1.
        tapCell(grid, 1);
        BookTypeActivity detail = follow(search, BookTypeActivity.class);
        assertEquals("12", detail.getIntent().getStringExtra("bookid"));
        assertEquals("1", detail.getIntent().getStringExtra("version"));

        bar.searchEdTxt.setText("no such word");
        click(bar, "searchBtn");
        run(300);
        // A word that matches no book must leave dataCache empty.
        assertTrue(((java.util.List<?>) field(results, "dataCache")).isEmpty());
    }

    @Test
    public void theVideoScreenPlaysTheIntroVideoAndClosesAtItsEnd() throws Exception {
        VideoActivity video = start(VideoActivity.class);
        VideoView view = field(video, "video");
        // The video must be set to the raw videoview resource and started; calling its completion
        // listener by hand must finish the screen.
        assertTrue(shadowOf(view).getVideoURIString().endsWith("/raw/videoview"));
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }

    @Test
    public void theStorePageLoadsTheServersListAndABookLinkReturnsToTheShelf() throws Exception {
        new java.io.File(Values.DATA_PATH).mkdirs(); // as the app's start leaves it
        String url = "https://shop.example/android/jmbookstore/index.php?job=mag_list&ver=v2";
        BookBuyActivity store = start(BookBuyActivity.class, new Intent().putExtra("reader_id", "07")
                .putExtra("reader_type", "booktype").putExtra("main_type", "MAGAZINE").putExtra("url", url));
        // The store page is given 2100 ms of run time before its web view is checked.
        run(2100);
        WebView page = field(store, "buy_book_content_web");
        runUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The saved store page is named from the MD5 of "BookStore" plus a screen size suffix, and
        // it must contain the server's list with a book and its price.
        String saved = Load.readTextFromFile(Values.DATA_PATH + "/" + Encrypt.getMD5("BookStore") + "_devicewidth1080_deviceheight1920");
        assertTrue(saved, saved.contains("The Hidden Library</a> $2.49"));
        // The web view must load the saved copy from the data folder as a file URL, with file
        // access allowed, and no store request may have run on the main thread.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file://" + Values.DATA_PATH));
        assertTrue(page.getSettings().getAllowFileAccess());
        assertEquals(java.util.List.of(), mainThreadRequests("shop.example/android"));

        // A book cover link given to the web client must open the shelf with qr set from the
        // reader_type and reader_id extras, here booktype_07.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/android/jmbookstore/index.php?job=book_cover&id=07");
        runUntil(() -> shadowOf(store).peekNextStartedActivity() != null);
        IndexActivity shelf = follow(store, IndexActivity.class);
        assertEquals("booktype_07", shelf.getIntent().getStringExtra("qr"));
    }
}
