/*
 * Robolectric tests of the first screens: MainActivity's start with its skip-video dialog, the
 * IndexActivity shelf filled from the server's catalogue or from a cached one, the shelf's list,
 * sort and edition controls, and the side menu. skipVideoToShelf chains the skip tap, the dialog
 * answer and the follow. shelf() reads the book list from the static IndexActivity.bookGridLayer,
 * so it has data only after some shelf has built that layer.
 */
package com.symetor.jinyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.symetor.jinyong.other.PMTSharedPreferences;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 3: the start, the shelf, the side menu. */
public class StartAndShelfTest extends AppTest {

    /** Starts from the launcher; skips the intro video as chosen; true when the shelf started. */
    private static MainActivity startApp() throws Exception {
        MainActivity main = start(MainActivity.class);
        run(1500);
        return main;
    }

    /**
     * Rows map keys such as title, bookid and price_usd to strings, read from the layer's
     * dataCache rather than from its views.
     */
    private static ArrayList<HashMap<String, String>> shelf() throws Exception {
        return field(IndexActivity.bookGridLayer, "dataCache");
    }

    /**
     * With no active NetworkInfo in the shadow, getActiveNetworkInfo returns null, so the app sees
     * no connection.
     */
    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /**
     * BUTTON_NEGATIVE skips the video this once and leaves getSkipVideo false; BUTTON_POSITIVE
     * stores the skip for later starts. It returns only once the shelf lists all 12 books, and
     * exceptions thrown while the layer is not yet there count as not ready.
     */
    private static IndexActivity skipVideoToShelf(MainActivity main, int button) throws Exception {
        click(main, "skip_btn");
        run(100);
        press(button);
        run(300);
        IndexActivity shelf = follow(main, IndexActivity.class);
        runUntil(() -> {
            try {
                return shelf().size() == 12;
            } catch (Exception e) {
                return false;
            }
        });
        return shelf;
    }

    @Test
    public void startReachesTheShelfWithTheServersCatalogue() throws Exception {
        MainActivity main = startApp();
        skipVideoToShelf(main, AlertDialog.BUTTON_NEGATIVE);

        assertEquals(12, shelf().size());
        // The stored title keeps its %%type%% marker; the list shows it filled in, as "(Old
        // edition)".
        assertEquals("Crane over the Lake (%%type%%)", shelf().get(0).get("title"));
        for (HashMap<String, String> book : shelf()) {
            if (book.get("bookid").equals("01"))
                assertEquals("2.99", book.get("price_usd"));
        }
        assertFalse(PMTSharedPreferences.getInstance(main).getSkipVideo());
    }

    @Test
    public void alwaysSkippingTheVideoIsKeptForTheNextStart() throws Exception {
        skipVideoToShelf(startApp(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(PMTSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getSkipVideo());

        // With the skip stored, this start reaches IndexActivity with no tap and no dialog answer.
        MainActivity again = startApp();
        run(500);
        follow(again, IndexActivity.class);
    }

    @Test
    public void offlineWithoutACachedCatalogueTheStartShowsTheAlert() throws Exception {
        // Offline before any start, no catalogue is cached, so the negative answer ends in the
        // connect_msg alert.
        goOffline();
        MainActivity main = startApp();
        click(main, "skip_btn");
        run(100);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.connect_msg), message(dialog()));
    }

    @Test
    public void offlineTheShelfShowsTheCachedCatalogue() throws Exception {
        // The online start caches the catalogue and the skip; the offline start must then list the
        // same 12 books.
        skipVideoToShelf(startApp(), AlertDialog.BUTTON_POSITIVE);
        goOffline();
        MainActivity offline = startApp();
        run(500);
        follow(offline, IndexActivity.class);
        run(1500);
        assertEquals(12, shelf().size());
    }

    @Test
    public void listSortAndEditionChangeWhatTheShelfShows() throws Exception {
        IndexActivity shelf = start(IndexActivity.class);
        runUntil(() -> IndexActivity.bookListLayer != null && IndexActivity.bookGridLayer.isShown());
        TopBar topBar = field(IndexActivity.class, "topBar");

        click(topBar, "listBtn");
        run(300);
        assertFalse(IndexActivity.bookGridLayer.isShown());
        assertTrue(texts(IndexActivity.bookListLayer).startsWith("Crane over the Lake (Old edition)"));

        click(topBar, "sortByTxt");
        SelectSortLayer sort = field(IndexActivity.class, "selectSortLayer");
        assertTrue(sort.isShown());
        click(sort, "sortBtn2");
        run(300);
        assertTrue(texts(IndexActivity.bookListLayer).startsWith("The Jade Sword (Old edition)"));

        click(topBar, "newVersionBtn");
        run(300);
        String list = texts(IndexActivity.bookListLayer);
        assertTrue(list.startsWith("The Jade Sword (New edition)"));
        assertTrue(list.contains("$3.49"));
    }

    @Test
    public void sideMenuOpensTheAboutPageTheLogInAndTheVideo() throws Exception {
        IndexActivity shelf = start(IndexActivity.class);
        run(500);
        // The first child holds the entries; children 0, 8 and 10 are About, log-in and video, as
        // the checks below show.
        ViewGroup entries = (ViewGroup) ((ViewGroup) field(shelf, "settingLayer")).getChildAt(0);

        entries.getChildAt(0).performClick();
        FrameLayout bgLayer = field(shelf, "bgLayer");
        View about = bgLayer.getChildAt(bgLayer.getChildCount() - 1);
        assertTrue(about instanceof PopupLayer);
        WebView page = field(about, "webView");
        assertEquals("file:///android_res/raw/ipad_about_product.html", shadowOf(page).getLastLoadedUrl());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the mailto link fails the test if that exception escapes the page's
        // client.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // this device has no mail app
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> Uri.parse("mailto:support@member.example")));

        entries.getChildAt(2 * 4).performClick();
        follow(shelf, LoginActivity.class);
        entries.getChildAt(2 * 5).performClick();
        follow(shelf, VideoActivity.class);

        // Destroying the shelf must remove runnableCode from loginHandler, leaving no callback
        // waiting.
        controllers.get(shelf).pause().stop().destroy();
        assertFalse(((Handler) field(shelf, "loginHandler")).hasCallbacks(field(shelf, "runnableCode")));
    }
}
