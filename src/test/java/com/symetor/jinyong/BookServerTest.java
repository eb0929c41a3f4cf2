/*
 * Checks the server's answers as the app parses them. The catalogue entry for a book gives its
 * part URLs joined by CRLF, its patch archive and its password, and the bundle entry gives a price
 * and a title. An account made by posting the server's sign-up form logs in with nothing bought.
 * Both tests go through the app's own parsing and log-in code and never read the server's replies
 * themselves.
 */
package com.symetor.jinyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symetor.jinyong.json.JsonDatas;
import com.symetor.jinyong.other.Encrypt;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Values;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The book server stand-in answers what the app parses (its downloads: DetailPaymentDownloadTest). */
public class BookServerTest extends AppTest {

    @Test
    public void theCatalogueGivesEachBookItsPartsPatchPasswordAndPrices() {
        // The expected URLs carry the v2_ prefix, so the global edition flag is set before the
        // catalogue is read.
        Values.v1or2 = "v2";
        HashMap<String, String> book = JsonDatas.getCoverData(
                "https://store.example/jmbookstore/connecter/filelist_jy.php?lang=cht", "03");
        assertEquals("https://download.example/jmbookstore/books/v2_03.part1\r\n"
                + "https://download.example/jmbookstore/books/v2_03.part2", book.get("file"));
        assertEquals("https://download.example/jmbookstore/patches/v2_03_p1.zip", book.get("patch"));
        assertEquals("lantern-03n", book.get("password"));

        // getBook13 fills the static map JsonDatas.book_id13 instead of returning one, so the
        // assertions read that map afterwards.
        JsonDatas.getBook13(RuntimeEnvironment.getApplication(), "1");
        assertEquals("29.99", JsonDatas.book_id13.get("price_usd"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.book_v2_all), JsonDatas.book_id13.get("title"));
    }

    @Test
    public void anAccountMadeOnTheServersPageLogsInUnpaid() throws Exception {
        // The sign-up form is posted URL-encoded, with the @ written as %40. The reply page is
        // read as bytes and only checked for its confirmation text.
        HttpURLConnection form = (HttpURLConnection) new URL(Values.CREATE_USER + "hw").openConnection();
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("email=new%40example.com&password=secret12".getBytes("UTF-8"));
        }
        assertTrue(new String(Encrypt.StreamToBytes(form.getInputStream()), "UTF-8").contains("Account created"));

        HHCLoginActivity login = accountScreen("new@example.com", "secret12");
        pressLogIn(login);
        assertEquals(login.getString(R.string.loginss), message(dialog()));
        // The saved log-in reply holds one key per book code. An empty value for every v1 and v2
        // code means the new account owns no book.
        JSONObject reply = new JSONObject(Load.readTextFromFile(Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E123"));
        for (String code : Values.book_md5_v1)
            assertEquals("", reply.getString(code));
        for (String code : Values.book_md5_v2)
            assertEquals("", reply.getString(code));
    }
}
