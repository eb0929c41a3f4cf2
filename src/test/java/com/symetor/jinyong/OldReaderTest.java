/*
 * Drives book_reader_ebook over an unpacked book folder built by WebViewReaderTest.bookFolder,
 * reading the reader's state through field lookups by name. shownPage finishes the WebView load by
 * hand and reads the file the WebView was given. The tests cover page turns, font size, bookmarks
 * kept in the reader's Database, reopening from a saved position, an expired preview, picture
 * links and a PDF link the server lacks. Font size and the preview record are files under CACHE,
 * which the tests write and check directly.
 */
package com.symetor.jinyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symetor.jinyong.ebookreader.Database;
import com.symetor.jinyong.ebookreader.EbookValues;
import com.symetor.jinyong.ebookreader.book_reader_ebook;
import com.symetor.jinyong.ebookreader.ebook_bookmark;
import com.symetor.jinyong.ebookreader.ebook_btn;
import com.symetor.jinyong.other.Encrypt;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Save;
import com.symetor.jinyong.widgets.SliderView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Job 16: the older reader, on an unpacked book folder with plain pages. */
public class OldReaderTest extends AppTest {
    /**
     * Folder holding font_size.ddp and preview.ddp, which the tests read and write directly.
     */
    private static final String CACHE = "/data/data/com.symetor.jinyung/.cache/";

    private static book_reader_ebook open(File book, String bookmark) throws Exception {
        // The reader takes everything from extras. path is the book folder, bookmark is "0" for
        // the start or a saved position, and type "shelf" marks a book opened from the shelf.
        book_reader_ebook reader = start(book_reader_ebook.class, new Intent().putExtra("path", book.getPath())
                .putExtra("bookmark", bookmark).putExtra("bookName", "Bells").putExtra("bookid", "07")
                .putExtra("type", "shelf").putExtra("bookReader", "isBook").putExtra("cover_path", "cover.png"));
        run(200);
        return reader;
    }

    /** The page the reader's WebView was given, after it has finished loading; its text. */
    private static String shownPage(book_reader_ebook reader) throws Exception {
        WebView web = field(reader, "webview");
        String url = shadowOf(web).getLastLoadedUrl();
        // The shadow WebView does not load pages, so onPageFinished is called by hand to run the
        // reader's finish handling, and 1200 ms of looper time let that work complete.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        run(1200);
        return Load.readTextFromFile(url.substring("file://".length()));
    }

    private static String pageLabel(book_reader_ebook reader) throws Exception {
        return ((TextView) field((ebook_btn) field(reader, "bottom_btn_list"), "page_txt")).getText().toString();
    }

    private static ListView marks(book_reader_ebook reader) throws Exception {
        return field((ebook_bookmark) field(reader, "bookmark"), "booklist");
    }

    private static String note(ListView list, int row) {
        // Each adapter row is a map that keeps the note text under Msg.
        return ((Map<?, ?>) list.getAdapter().getItem(row)).get("Msg").toString();
    }

    /** The reader's page is shown, and a bookmark without a note is added at it. */
    private static void markWithoutNote(book_reader_ebook reader) throws Exception {
        shownPage(reader);
        reader.showBookmark();
        // The add dialog is confirmed without typing, so the bookmark's note is empty, which the
        // other-book test checks as "".
        click(field(reader, "bookmark"), "AddBtn");
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void theReaderTurnsPagesChangesTheFontKeepsBookmarksAndReopensWhereItWasLeft() throws Exception {
        File book = WebViewReaderTest.bookFolder("old_reader", false);
        book_reader_ebook reader = open(book, "0");
        String page = shownPage(reader);
        assertTrue(page.contains("The dawn bell rang over the harbour."));
        assertTrue("the page keeps its last character", page.endsWith("</html>"));
        assertTrue(((WebView) field(reader, "webview")).getSettings().getAllowFileAccess());
        // The label shows the current page, a slash, the page count and a string suffix. The test
        // book has three pages.
        assertEquals("1/3" + reader.getString(R.string.comic_page), pageLabel(reader));

        ebook_btn buttons = field(reader, "bottom_btn_list");
        click(buttons, "R_btn");
        assertTrue(shownPage(reader).contains("The noon bell"));
        assertEquals("2/3" + reader.getString(R.string.comic_page), pageLabel(reader));

        click(reader, "fontBtn");
        View larger = field(field(reader, "font"), "font_lg");
        // A single touch down on the large-font button is enough, and the level saved is 3.
        larger.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("3", Load.readTextFromFile(CACHE + "font_size.ddp"));
        // The font size in px is 12 plus 3 per level, so level 3 gives convertToPx(21).
        assertEquals(reader.convertToPx(12 + 3 * 3), ((WebView) field(reader, "webview")).getSettings().getDefaultFontSize());

        click(buttons, "bookmarkBtn");
        ebook_bookmark bookmarks = field(reader, "bookmark");
        click(bookmarks, "AddBtn");
        ((EditText) shadowOf(dialog()).getView()).setText("harbour: dawn");
        press(AlertDialog.BUTTON_POSITIVE);
        ListView list = marks(reader);
        assertEquals(2, list.getCount());
        // Row 0 is the automatic bookmark, so the added one is row 1.
        assertEquals(reader.getString(R.string.autoSave), note(list, 0));
        assertEquals("harbour: dawn", note(list, 1));
        String time = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.ItemTime)).getText().toString();
        // The time shows hours and minutes as two digits each, for example 09h05m.
        assertTrue(time, time.matches("\\d\\dh\\d\\dm"));

        click(buttons, "L_btn");
        assertTrue(shownPage(reader).contains("The dawn bell"));
        // Clicking the saved row jumps from page 1 back to page 2.
        shadowOf(list).performItemClick(1);
        assertTrue(shownPage(reader).contains("The noon bell"));

        click(buttons, "bookmarkBtn");
        click(bookmarks, "DelBtn");
        list = marks(reader);
        // In delete mode each row has its own delete button. Deleting row 1 leaves only the
        // automatic bookmark.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ItemDelete).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());
        click(bookmarks, "BackBtn");

        // Another book read meanwhile leaves its path; coming back restores this one's.
        pauseAndResume(reader, () -> EbookValues.ebook_reader_path = "/elsewhere/");
        assertEquals(book.getPath() + "/", EbookValues.ebook_reader_path);

        // The saved position is read back from the database. The second part of bookUrl and the
        // second to fourth parts of bookPos, both split on &&, are joined with &#& into the
        // bookmark extra the reader reopens from.
        Database saved = new Database(reader);
        saved.DataShowAll();
        saved.close();
        String[] at = saved.bookPos.split("&&");
        reader.finish();
        book_reader_ebook again = open(book, saved.bookUrl.split("&&")[1] + "&#&" + at[1] + "&#&" + at[2] + "&#&" + at[3]);
        assertTrue(shownPage(again).contains("The noon bell"));
    }

    @Test
    public void aFolderOpenedWithoutATypeIsReadFromItsPageList() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "plain_book");
        WebViewReaderTest.write(new File(book, "list.txt"), "p1.html\np2.html\n".getBytes("UTF-8"));
        WebViewReaderTest.write(new File(book, "index.html"), "<html><body><p>Contents</p></body></html>".getBytes("UTF-8"));
        for (int i = 1; i <= 2; i++)
            WebViewReaderTest.write(new File(book, "p" + i + ".html"), ("<html><body><p>Plain page " + i + ".</p></body></html>").getBytes("UTF-8"));
        book_reader_ebook reader = start(book_reader_ebook.class, new Intent().putExtra("path", book.getPath())
                .putExtra("bookmark", "0").putExtra("bookName", "Plain").putExtra("bookid", "08").putExtra("bookReader", "isBook"));
        run(200);
        assertTrue(shownPage(reader).contains("Contents"));
        click(field(reader, "bottom_btn_list"), "R_btn");
        assertTrue(shownPage(reader).contains("Plain page 2."));
    }

    @Test
    public void deletingAllBookmarksKeepsThoseOfOtherBooks() throws Exception {
        File other = WebViewReaderTest.bookFolder("other_book", false);
        book_reader_ebook first = open(other, "0");
        markWithoutNote(first);
        first.finish();

        book_reader_ebook reader = open(WebViewReaderTest.bookFolder("old_reader", false), "0");
        markWithoutNote(reader);
        // Delete-all clears this book's list, yet the other book still shows its one note-less
        // bookmark when reopened.
        assertEquals(2, marks(reader).getCount());
        click(field(reader, "bookmark"), "DelAllBtn");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, marks(reader).getCount());

        reader.finish();
        book_reader_ebook back = open(other, "0");
        back.showBookmark();
        assertEquals(1, marks(back).getCount());
        assertEquals("", note(marks(back), 0));
    }

    @Test
    public void anExpiredPreviewDeletesTheBooksBookmarksAndGoesHome() throws Exception {
        File book = WebViewReaderTest.bookFolder("old_reader", false);
        book_reader_ebook reader = open(book, "0");
        markWithoutNote(reader);
        reader.finish();

        // The preview record is fields joined by &, with book id 07 and, as the last field, a time
        // 120000 ms (two minutes) in the past. Opening book 07 then counts as an expired preview.
        Save.saveTextToFile(CACHE + "preview.ddp", "0&0&07&1&" + (System.currentTimeMillis() - 120000));
        book_reader_ebook expired = open(book, "0");
        assertEquals(IndexActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        // The reader kills its own process after starting IndexActivity. Robolectric only records
        // the kill.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(new File(CACHE + "preview.ddp").exists());
        expired.showBookmark();
        assertEquals(0, marks(expired).getCount());
    }

    @Test
    public void aPictureLinkOpensThePictureFromTheBooksContentFolder() throws Exception {
        File book = WebViewReaderTest.bookFolder("old_reader", false);
        book_reader_ebook reader = open(book, "0");
        WebView web = field(reader, "webview");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tt://bell.png"));
        run(600);
        View pictures = field(reader, "imgLayer");
        assertEquals(View.VISIBLE, pictures.getVisibility());
        String[] shown = field((SliderView) field(pictures, "sliderView"), "fPath");
        assertEquals(book.getPath() + "/OEBPS/bell.png", shown[0]);

        click(pictures, "closeBtn");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tt://bell.png");
        // The second close comes right after reopening, and the layer must still end hidden after
        // the delayed slider start.
        click(pictures, "closeBtn"); // at once, before its slider starts
        run(600);
        assertEquals(View.GONE, pictures.getVisibility());
    }

    @Test
    public void aLinkedPdfTheServerLacksClosesItsProgressAndLeavesNoFile() throws Exception {
        File book = WebViewReaderTest.bookFolder("old_reader", false);
        book_reader_ebook reader = open(book, "0");
        WebView web = field(reader, "webview");
        String pdf = "https://download.example/jmbookstore/books/guide.pdf";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf);
        ProgressDialog progress = field(reader, "progress2");
        runUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        // A downloaded PDF would be saved in the book folder under the MD5 of its URL. After the
        // failed fetch no such file remains.
        assertFalse(new File(book, Encrypt.getMD5(pdf)).exists());
    }
}
