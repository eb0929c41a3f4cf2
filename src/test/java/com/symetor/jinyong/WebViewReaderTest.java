/*
 * Robolectric tests of the EbookReader activity on an unpacked EPUB that bookFolder writes into
 * the external cache dir. In it, container.xml names OEBPS/content.opf, whose spine lists three
 * AES/CBC-encrypted chapter pages, and toc.ncx titles them. Checks go through what the reader
 * shows: shownPage reads the OEBPS/newdata.html its WebPage last loaded, which must hold plain
 * text, and pageNumber reads the top bar's counter. Sound and picture links are handed straight to
 * the page's WebViewClient.
 */
package com.symetor.jinyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.symetor.jinyong.epubreader.BookmarkList;
import com.symetor.jinyong.epubreader.EbookReader;
import com.symetor.jinyong.epubreader.EpubTopBar;
import com.symetor.jinyong.epubreader.ImageLayer;
import com.symetor.jinyong.epubreader.IndexList;
import com.symetor.jinyong.epubreader.WebPage;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Values;
import com.symetor.jinyong.widgets.SliderView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 15: the WebView reader, on an unpacked book whose pages are encrypted as Encrypt reads them. */
public class WebViewReaderTest extends AppTest {
    /**
     * Chapter i's title is CHAPTERS[i - 1], and its page says "The <title in lower case> bell rang
     * over the harbour.", so chapter 2 reads "The noon bell".
     */
    private static final String[] CHAPTERS = {"Dawn", "Noon", "Dusk"};

    /**
     * Parent folders are made first, so nested paths such as META-INF/container.xml work in a new
     * folder; an existing file is overwritten.
     */
    static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    static File encryptedBook() throws Exception {
        return bookFolder("ebook_encrypt", true);
    }

    /** An unpacked book of three chapters in OEBPS, their pages plain or AES-encrypted with the app's page key. */
    static File bookFolder(String name, boolean encrypted) throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        write(new File(book, "mimetype"), "application/epub+zip".getBytes("UTF-8"));
        // The rootfile's full-path is where a reader finds the package file; one test rewrites
        // this file to point at the book root.
        write(new File(book, "META-INF/container.xml"), ("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes("UTF-8"));
        StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        // One cipher serves all pages: doFinal returns it to its initialized state, so each page
        // is encrypted on its own from the same IV. The key and IV must be the reader's, or the
        // shown page would not hold the plain text the tests check.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_PLACEHOLDER_000000000000".getBytes("UTF-8"), "AES"),
                new IvParameterSpec("1234567890123456".getBytes("UTF-8")));
        // Numbering starts at 1, so ids, file names and playOrder read c1, ch1.html, 1 and so on,
        // while CHAPTERS[i - 1] picks the title.
        for (int i = 1; i <= CHAPTERS.length; i++) {
            manifest.append("<item id=\"c").append(i).append("\" href=\"ch").append(i).append(".html\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"c").append(i).append("\"/>");
            // There is one navPoint per chapter, so the reader's contents list has three rows.
            nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>")
                    .append(CHAPTERS[i - 1]).append("</text></navLabel><content src=\"ch").append(i).append(".html\"/></navPoint>");
            String page = "<html><head><title>" + CHAPTERS[i - 1] + "</title></head>\n<body><h2>" + CHAPTERS[i - 1]
                    + "</h2>\n<p>The " + CHAPTERS[i - 1].toLowerCase() + " bell rang over the harbour.</p></body></html>";
            // Encrypted pages are the raw cipher bytes, with no text encoding on top.
            write(new File(book, "OEBPS/ch" + i + ".html"), encrypted ? cipher.doFinal(page.getBytes("UTF-8")) : page.getBytes("UTF-8"));
        }
        write(new File(book, "OEBPS/content.opf"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Bells</dc:title><dc:identifier id=\"id\">bells</dc:identifier></metadata>"
                + "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>").getBytes("UTF-8"));
        write(new File(book, "OEBPS/toc.ncx"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                + "<head/><docTitle><text>Bells</text></docTitle><navMap>" + nav + "</navMap></ncx>").getBytes("UTF-8"));
        return book;
    }

    private static String shownPage(EbookReader reader) throws Exception {
        WebPage page = field(reader, "webpage");
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/OEBPS/newdata.html"));
        return Load.readTextFromFile(url.substring("file://".length()));
    }

    private static String pageNumber(EbookReader reader) throws Exception {
        return texts((EpubTopBar) field(reader, "epubTopBar")).trim();
    }

    @Test
    public void theReaderPagesThroughTheBookChangesTheFontJumpsByContentsAndKeepsABookmark() throws Exception {
        File book = encryptedBook();
        EbookReader reader = start(EbookReader.class, new Intent().putExtra("path", book.getPath())
                .putExtra("title", "Bells").putExtra("bookid", "11").putExtra("version", "0").putExtra("list", "0"));
        assertTrue(shownPage(reader).contains("The dawn bell rang over the harbour."));
        assertTrue("pages load from files", ((WebPage) field(reader, "webpage")).getSettings().getAllowFileAccess());
        assertEquals("1/3", pageNumber(reader));

        EpubTopBar bar = field(reader, "epubTopBar");
        click(bar, "nextPageBtn");
        assertTrue(shownPage(reader).contains("The noon bell"));
        assertEquals("2/3", pageNumber(reader));
        click(bar, "backPageBtn");
        assertTrue(shownPage(reader).contains("The dawn bell"));

        // Both taps come before any run, so the font bar must still show after the second tap for
        // lgBtn to be reached.
        click(bar, "fontSizeBtn");
        click(bar, "fontSizeBtn"); // a quick second tap, before the bar is shown
        run(100);
        click(field(bar, "epubFontBar"), "lgBtn");
        // The large size is checked as the WebView's default font size, 21.
        assertEquals(15 + 6, ((WebPage) field(reader, "webpage")).getSettings().getDefaultFontSize());

        click(bar, "indexBtn");
        ListView contents = field((IndexList) field(reader, "indexList"), "listView");
        assertEquals(3, contents.getCount());
        // Row 2 is the third navPoint, Dusk, so the counter moves to 3/3.
        shadowOf(contents).performItemClick(2);
        assertTrue(shownPage(reader).contains("The dusk bell"));
        assertEquals("3/3", pageNumber(reader));

        click(bar, "bookmarkBtn");
        BookmarkList bookmarks = field(reader, "bookmarkList");
        // The new bookmark's chaptitle is the current chapter's title, Dusk, since the reader was
        // on chapter 3.
        click(bookmarks, "addBookmarkBtn");
        ListView marks = field(bookmarks, "listView");
        assertEquals(1, marks.getCount());
        assertEquals("Dusk", ((java.util.Map<?, ?>) marks.getAdapter().getItem(0)).get("chaptitle"));

        // Stepping back to Noon first means opening the bookmark has to move the reader, back to
        // Dusk.
        click(bar, "backPageBtn");
        shadowOf(marks).performItemClick(0);
        assertTrue(shownPage(reader).contains("The dusk bell"));
        assertTrue(Values.scroll);
    }

    @Test
    public void soundLinksPlayASoundOfTheBookAndStopIt() throws Exception {
        File book = encryptedBook();
        EbookReader reader = start(EbookReader.class, new Intent().putExtra("path", book.getPath()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(reader, Uri.parse(book + "/OEBPS/bell.mp3")),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        WebPage page = field(reader, "webpage");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "stopsound"); // nothing plays yet
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "soundloop://bell.mp3");
        MediaPlayer loop = field(reader, "player");
        // A new sound link must release the looping player, leaving it in state END, and store a
        // new player in the field, which then plays.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sound://bell.mp3");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
        MediaPlayer player = field(reader, "player");
        assertTrue(player.isPlaying());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "stopsound");
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
    }

    @Test
    public void aPictureOfABookWithItsPackageAtTheRootOpensAndClosesAtOnce() throws Exception {
        File book = encryptedBook();
        // Every file leaves OEBPS for the book root, so the package now sits at the root.
        for (File file : new File(book, "OEBPS").listFiles())
            file.renameTo(new File(book, file.getName()));
        // A bare container with no namespace or media type, pointing at the root's content.opf.
        write(new File(book, "META-INF/container.xml"), "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>".getBytes("UTF-8"));
        EbookReader reader = start(EbookReader.class, new Intent().putExtra("path", book.getPath()));
        WebPage page = field(reader, "webpage");
        // The picture path is kept relative to the package folder, here the root, hence
        // "bell.png".
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file://" + book + "/bell.png");
        ImageLayer pictures = field(reader, "imageView");
        assertEquals("bell.png", ((List<Map<String, String>>) field(pictures, "pathCache")).get(0).get("path"));
        click(pictures, "closeBtn"); // before its slider starts
        run(600);
        assertEquals(View.GONE, pictures.getVisibility());
    }

    @Test
    public void aPhotoListShowsEachPicturesCaptionAsItSlides() throws Exception {
        EbookReader reader = start(EbookReader.class, new Intent().putExtra("path", encryptedBook().getPath()));
        WebPage page = field(reader, "webpage");
        // Pictures are separated by ";;", each written as file::caption, after the leading "1==".
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "photolist://1==a.png::Harbour;;b.png::Temple");
        run(600);
        ImageLayer pictures = field(reader, "imageView");
        SliderView slider = field(pictures, "sliderView");
        for (int swipe = 0; swipe < 2; swipe++) { // forward past both pictures, to the first again
            slider.setSelectPos(2);
            // Each swipe gets 30 steps of 100 ms, with computeScroll called after each one, to
            // move the slider to the position asked.
            for (int i = 0; i < 30; i++) {
                run(100);
                slider.computeScroll();
            }
        }
        // The caption must follow the slide: Harbour belongs to a.png.
        assertEquals("Harbour", ((TextView) field(pictures, "captionTxt")).getText().toString());
    }

    @Test
    public void aBookThatCantBeReadClosesTheReader() throws Exception {
        // A plain text file is given where the reader expects a book folder.
        File notAFolder = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "book.txt");
        write(notAFolder, "not a book".getBytes("UTF-8"));
        // Android starts no more of an activity that finishes in onCreate.
        EbookReader reader = Robolectric.buildActivity(EbookReader.class, new Intent(RuntimeEnvironment.getApplication(), EbookReader.class)
                .putExtra("path", notAFolder.getPath())).create().get();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void openedAtAPageItsNumberIsShown() throws Exception {
        // The page extra counts from 0: "1" opens the second chapter, shown as 2/3. With a
        // position given, the test expects Values.scroll to be set within 400 ms.
        EbookReader reader = start(EbookReader.class, new Intent().putExtra("path", encryptedBook().getPath())
                .putExtra("page", "1").putExtra("position", "0.5"));
        assertEquals("2/3", pageNumber(reader));
        assertTrue(shownPage(reader).contains("The noon bell"));
        run(400);
        assertTrue(Values.scroll);
    }
}
