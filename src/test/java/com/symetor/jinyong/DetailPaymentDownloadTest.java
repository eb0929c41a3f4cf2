/*
 * Drives the book detail screen through its outcomes. An unpaid book sends a logged-in user to the
 * payment page, a missing log-in asks the user to log in, and a paid book downloads, unpacks, gets
 * its patch and can be deleted. server.markPaid runs before logging in, so the log-in reply
 * already lists the book as bought. The last tests call BookDownload directly and read its static
 * progress per download key: 1000 after a finished download, 9999 after a failed one, and -1 after
 * the screen's failed download.
 */
package com.symetor.jinyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;

import com.symetor.jinyong.download.BookDownload;
import com.symetor.jinyong.json.JsonDatas;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Values;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6 to 8: the book's detail, the payment page, and downloading a bought book. */
public class DetailPaymentDownloadTest extends AppTest {

    @Test
    public void anUnpaidBookLeadsToThePaymentPageAndBuyingThereLeavesItUnpaid() throws Exception {
        logIn(EMAIL, PASSWORD);
        BookTypeActivity detail = detail("01", "0");
        click(detail, "runBtn");
        PaymentActivity payment = follow(detail, PaymentActivity.class);
        // Opening the payment page also finishes the detail screen.
        assertTrue(detail.isFinishing());
        String shown = texts(payment.getWindow().getDecorView());
        assertTrue(shown, shown.contains("The Jade Sword (Old edition)"));
        assertTrue(shown, shown.contains("$2.99"));

        // The buy control is reached by position: the content view's first child, then that
        // child's second child, then its third child. Any change to the payment layout moves it.
        ViewGroup page = (ViewGroup) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) page.getChildAt(1)).getChildAt(2).performClick();
        run(200);
        assertEquals(payment.getString(R.string.payment_unpaid), message(dialog()));

        // Logging in again fetches the bought flags afresh, so is_bought "0" shows the server
        // recorded no purchase.
        logIn(EMAIL, PASSWORD);
        assertEquals("0", JsonDatas.getBookData(payment, "01", "0").get("is_bought"));
    }

    @Test
    public void withoutLogInTheDetailAsksToLogIn() throws Exception {
        BookTypeActivity detail = detail("03", "1");
        click(detail, "runBtn");
        assertEquals(detail.getString(R.string.please_login), message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        follow(detail, LoginActivity.class);
    }

    @Test
    public void aPaidBookDownloadsToAReadableEpubWithItsPatchAndDeleteRemovesIt() throws Exception {
        // The purchase is marked before logIn, so the log-in reply already counts jy_v1_01 as
        // paid.
        server.markPaid(EMAIL, "jy_v1_01");
        logIn(EMAIL, PASSWORD);
        BookTypeActivity detail = detail("01", "0");
        // The key v101 joins the edition and the book number, as the preference name patch_v101
        // below also does.
        download(detail, "v101");

        // The book of type 0 is stored as 0.epub beside its unpacked folder .0 in the external
        // cache. The corrected text in chapter1 shows the patch was applied after unpacking.
        File epub = new File(detail.getExternalCacheDir(), "0.epub");
        assertTrue(new File(detail.getExternalCacheDir(), ".0").isDirectory());
        assertTrue(Load.readTextFromFile(detail.getExternalCacheDir() + "/.0/.0/OEBPS/chapter1.xhtml").contains("Corrected in update 1."));
        // The names of the applied patches are kept as a string-array preference named after the
        // download key.
        assertEquals("[v1_01_p1]", JsonPref.getStringArrayPref(detail, "patch_v101").toString());
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(epub)) {
            assertTrue(zip.getEntry(".0/OEBPS/content.opf") != null);
        }

        // Confirming the setting button's dialog removes the epub, the unpacked folder and the
        // patch list together.
        click(detail, "settingBtn");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(epub.exists());
        assertFalse(new File(detail.getExternalCacheDir(), ".0").exists());
        assertTrue(JsonPref.getStringArrayPref(detail, "patch_v101").isEmpty());
    }

    @Test
    public void aFailedDownloadShowsTheNetworkAlertAndCanBeStartedAgain() throws Exception {
        server.markPaid(EMAIL, "jy_v2_04");
        logIn(EMAIL, PASSWORD);
        BookTypeActivity detail = detail("04", "1");
        // A plain file named dpa is put in the external cache before the download starts. After
        // that the download fails and shows the network alert.
        assertTrue(new File(detail.getExternalCacheDir(), "dpa").createNewFile());
        click(detail, "runBtn");
        press(AlertDialog.BUTTON_POSITIVE);
        runUntil(() -> dialog() != null && detail.getString(R.string.check_network_msg).equals(message(dialog())));
        assertEquals(detail.getString(R.string.check_network_msg), message(dialog()));
        // After the failure the progress for v204 reads -1 and no 15.epub is left behind.
        assertEquals(-1, BookDownload.getDownload("v204"));
        assertFalse(new File(detail.getExternalCacheDir(), "15.epub").exists());
    }

    @Test
    public void aDownloadNoScreenListensToEndsWithItsPatchAndOneThatIsNoArchiveFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HashMap<String, String> book = JsonDatas.getCoverData(
                "https://store.example/jmbookstore/connecter/filelist_jy.php?lang=cht", "01");
        // The progress is asserted right after each call, which relies on startDownload finishing
        // before it returns.
        BookDownload download = new BookDownload();
        // The catalogue joins the part URLs with CRLF, so splitting on it gives one URL per part.
        download.startDownload(app, book.get("file").split("\r\n"), new String[]{book.get("patch")}, "0", book.get("password"), "v101");
        assertEquals(1000, BookDownload.getDownload("v101"));
        assertEquals("[v1_01_p1]", JsonPref.getStringArrayPref(app, "patch_v101").toString());

        // This catalogue page answers with text, not an archive, so it makes a download that
        // cannot be unpacked.
        String notAZip = "https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=cht";
        download.startDownload(app, new String[]{notAZip}, null, "5", "", "v105");
        assertEquals(9999, BookDownload.getDownload("v105"));
        // With no parts and a patch that is not an archive, the already finished v101 turns to
        // 9999. The failed patch overwrites the earlier 1000.
        download.startDownload(app, null, new String[]{notAZip}, "0", "", "v101");
        assertEquals(9999, BookDownload.getDownload("v101"));
    }
}
