/*
 * Checks the helpers the rest of the app relies on: saved text read back, a failed page fetch
 * keeping the earlier copy, and the MD5, XOR and AES helpers against the standard library. It also
 * covers the scaling of design units to the 1080 by 1920 test screen, the network flag, and the
 * lists and installation id kept across calls. Each test calls a helper directly rather than going
 * through a screen.
 */
package com.symetor.jinyong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.symetor.jinyong.other.Check;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.Encrypt;
import com.symetor.jinyong.other.InstallationIdentifier;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Save;
import com.symetor.jinyong.other.Values;

import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The helpers the jobs rest on: files, encodings, sizes, the network flag, kept lists. */
public class OtherTest extends AppTest {

    @Test
    public void savedTextIsReadBackExactlyAndMissingFilesReadEmpty() {
        // Saving creates the missing folders on the path. A missing file reads as "" instead of
        // throwing.
        String path = Values.DATA_PATH + "new/folder/login_type.ddp";
        Save.saveTextToFile(path, "facebook");
        assertEquals("facebook", Load.readTextFromFile(path));
        Save.SaveTextToFile("update.ddp", Values.DATA_PATH + "dpa.jinyongsc", "true");
        assertEquals("true", Load.readTextFromFile(Values.DATA_PATH + "dpa.jinyongsc/update.ddp"));
        assertEquals("", Load.readTextFromFile(Values.DATA_PATH + "missing.ddp"));
    }

    @Test
    public void aFailedFetchKeepsTheSavedPageAndReadsEmpty() {
        String catalogue = Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E";
        Save.saveTextToFile(catalogue, "{\"v1\":{}}");
        // Neither a bare name nor an unreachable URL replaces the saved copy, and readJSONData
        // gives "" for the failed fetch.
        Save.saveHtmlToText("3B611719EE950BCC74E", catalogue);
        Save.saveHtmlToText("https://catalog.example/no/such/page", catalogue);
        assertEquals("{\"v1\":{}}", Load.readTextFromFile(catalogue));
        assertEquals("", Load.readJSONData("https://catalog.example/no/such/page"));
    }

    @Test
    public void encodingsMatchTheirCounterparts() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Encrypt.getMD5(""));
        String reply = "store%%auth%%user%%pw";
        // xor turns bytes into a String, so applying it to the encoded result returns the original
        // text.
        byte[] sent = Encrypt.xor(reply.getBytes("UTF-8")).getBytes("UTF-8");
        assertEquals(reply, Encrypt.xor(sent));

        // The page is encrypted with AES-CBC under the key and IV that decrypt must also use, so
        // the round trip shows both sides match.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_PLACEHOLDER_000000000000".getBytes("UTF-8"), "AES"),
                new IvParameterSpec("1234567890123456".getBytes("UTF-8")));
        byte[] page = "<html><body>page</body></html>".getBytes("UTF-8");
        assertArrayEquals(page, Encrypt.decrypt(cipher.doFinal(page)));
        assertArrayEquals(page, Encrypt.StreamToBytes(new java.io.ByteArrayInputStream(page)));
    }

    @Test
    public void designUnitsScaleToTheScreenWidth() {
        DeviceInfo.getDeviceSize(RuntimeEnvironment.getApplication());
        assertEquals(1080, DeviceInfo.SCREEN_WIDTH);
        assertEquals(1920, DeviceInfo.SCREEN_HEIGHT);
        // size scales from a 1080-wide design, so on a 1080-wide screen 1080 stays 1080 and 110
        // stays 110. getPx gives 3 px for 1 unit at this density.
        assertEquals(DeviceInfo.SCREEN_WIDTH, DeviceInfo.size(1080));
        assertEquals(110, DeviceInfo.size(110));
        assertEquals(3, DeviceInfo.getPx(RuntimeEnvironment.getApplication(), 1));
    }

    @Test
    public void theNetworkCheckSetsTheConnectedFlag() {
        assertTrue(Check.checkNetwork());
        assertTrue(Values.isConnected);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes checkNetwork return false and also clears the shared
        // Values.isConnected flag.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Check.checkNetwork());
        assertFalse(Values.isConnected);
    }

    @Test
    public void keptListsAndTheInstallationIdLast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(JsonPref.getStringArrayPref(context, "save_id").isEmpty());
        JsonPref.setStringArrayPref(context, "save_id", new ArrayList<>(Arrays.asList("0,3", "1,14")));
        assertEquals(Arrays.asList("0,3", "1,14"), JsonPref.getStringArrayPref(context, "save_id"));

        // After the cached id is dropped, the same id comes back from storage.
        String id = InstallationIdentifier.id(context);
        assertFalse(id.isEmpty());
        forgetInstallationId();
        assertEquals(id, InstallationIdentifier.id(context));
    }
}
