/*
 * Decides on a background thread whether this installation's identifier is in an allowlist kept in
 * a local file, and reports the yes/no answer through the registered listener. The list is
 * downloaded from a fixed URL and stored unchanged; on reading, it is AES-decrypted and parsed as
 * JSON whose "imei" array holds the allowed identifiers. Before each check, delOldFile removes a
 * cached copy older than 30 days (7 days without a network), so a missing file leads to a fresh
 * download. Results are dropped while the listener is null, so it should be set before ImeiCheck
 * produces them.
 */
package com.symetor.jinyong;

import android.content.Context;

import com.symetor.jinyong.other.InstallationIdentifier;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

public class ImeiChecking {
    /**
     * The download is saved byte for byte, so the server must serve the encrypted form that
     * decryptData expects.
     */
    private final String URL_CHECK_IMEI = "http://www.imei-server.example/android_imei/com.symetor.jinyung.json";
    /**
     * The cast comes before the multiply because 86,400,000 × 30 = 2,592,000,000 ms exceeds the
     * int maximum of 2,147,483,647 and would overflow as int arithmetic.
     */
    private final long updateTime = (long) 86400000 * 30; // 30일
    private final String[] imeiList = new String[0];

    /**
     * The IV and key are built from getBytes(), so with single-byte characters these 16 characters
     * give the 16-byte block AES needs.
     */
    private String iv = "1234567890123456"; // 16자리
    /**
     * Rebuilt from iv on every encrypt or decrypt call.
     */
    private IvParameterSpec ivspec;
    /**
     * With single-byte characters, 32 characters give a 32-byte (256-bit) AES key.
     */
    private String skeySpec = "PLACEHOLDER_AES_KEY_32_BYTES_XXX"; // 32자

    private OnImeiListener imeiListener = null;

    public interface OnImeiListener {
        public void onData(boolean isImei, String s);
    }

    public ImeiChecking() {
    }

    /**
     * Returns at once; all work, and every listener call, runs on the new thread rather than the
     * caller's, so a listener that touches views must post back to the UI thread.
     */
    public void ImeiCheck(final Context context, final String filePath, final boolean isDebug) {
        Thread imeiThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The debug shortcut applies only when a listener is set; with isDebug true
                    // and no listener, the full check still runs.
                    if (isDebug && imeiListener != null) {
                        imeiListener.onData(true, "imei");
                    } else {
                        // With no non-loopback address found, nothing more happens and the
                        // listener gets no call.
                        if (checkNetwork()) {
                            // Stale copies are deleted first so that exists() below only sees a
                            // copy recent enough to trust.
                            delOldFile(filePath);
                            if (new File(filePath).exists()) {
                                String[] imeiCheck = getImeiData(filePath);
                                // A null result means the file could not be read, decrypted or
                                // parsed, or had no "imei" array; that case takes the download
                                // branch.
                                if (imeiCheck != null && Arrays.asList(imeiCheck).contains(getHWID(context))) {
                                    // 기존에 파일이 서버에서 다운 받았을 파일이 있고,
                                    // 허용된 imei에 현재 imei가 들어가 있을 경우.
                                    if (imeiListener != null)
                                        imeiListener.onData(true, "imei");

                                } else {
                                    // 기존에 파일이 서버에서 다운 받았을 파일이 있고,
                                    // 허용된 imei에 현재 imei가 들어가 있지 않은 경우. 서버에서 파일 업데이트.

                                    if (checkNetwork())
                                        saveFiles(URL_CHECK_IMEI, filePath);

                                    // The file is read again after the download attempt; if it
                                    // still yields null, Arrays.asList throws and the catch
                                    // reports false.
                                    List imeiList = Arrays.asList(getImeiData(filePath));
                                    if (imeiList.contains(getHWID(context))) {
                                        if (imeiListener != null)
                                            imeiListener.onData(true, "imei");
                                    } else {
                                        if (imeiListener != null)
                                            imeiListener.onData(false, "imei");
                                    }
                                }
                            } else {
                                // 파일이 없다.
                                if (checkNetwork())
                                    saveFiles(URL_CHECK_IMEI, filePath);

                                // If the download failed, no file exists, getImeiData returns null
                                // and the exception here ends in a false report.
                                List imeiList = Arrays.asList(getImeiData(filePath));
                                if (imeiList.contains(getHWID(context))) {
                                    if (imeiListener != null)
                                        imeiListener.onData(true, "imei");
                                } else {
                                    if (imeiListener != null)
                                        imeiListener.onData(false, "imei");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends here, including one thrown by the listener's own
                    // onData(true, ...), which is then followed by onData(false, ...).
                    if (imeiListener != null)
                        imeiListener.onData(false, "imei");
                }
            }
        };
        imeiThread.start();
    }

    private void delOldFile(String filePath) {
        if (checkNetwork()) {
            // Cutoff is now minus 30 days; a file last modified before it is removed.
            long befor24hour = new Date().getTime() - updateTime;

            File file = new File(filePath);
            if (file.exists() && file.lastModified() < befor24hour) {
                file.delete();
            }
        } else {
            // 네트워크가 없으면 7일 지난 파일만 삭제.
            long befor7day = new Date().getTime() - (86400000 * 7);
            // 86,400,000 × 7 = 604,800,000 ms fits in an int, so no cast is needed for this 7-day
            // window.
            File file = new File(filePath);
            if (file.exists() && file.lastModified() < befor7day) {
                file.delete();
            }
        }
    }

    /**
     * Returns the allowed identifiers, or null on any failure; for example, decrypted text
     * {"imei":["a","b"]} yields ["a","b"].
     */
    private String[] getImeiData(String filePath) {
        String jsonData = null;
        String[] data = null;

        try {
            // The whole file is read into memory and decrypted in one doFinal call, then turned
            // into text with the platform default charset.
            jsonData = IOUtils.toString(decryptData(IOUtils.toByteArray(new FileInputStream(filePath))));

            JsonObject mJsonObject = (JsonObject) new JsonParser().parse(jsonData).getAsJsonObject();
            JsonElement imei = mJsonObject.get("imei");

            // A missing "imei" key or a non-array value leaves data null.
            if (imei != null && imei.isJsonArray()) {
                JsonArray array = imei.getAsJsonArray();
                data = new String[array.size()];
                for (int i = 0; i < array.size(); i++) {
                    // If an element cannot be read as a string, the exception skips to the catch
                    // and the partly filled array is returned, with nulls after that point.
                    data[i] = array.get(i).getAsString();
                }
                return data;
            }
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Returns true as soon as any interface has any non-loopback address; it does not test whether
     * the server can be reached.
     */
    public boolean checkNetwork() {
        try {
            for (Enumeration en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface ni = (NetworkInterface) en
                        .nextElement();
                for (Enumeration enumIpAddr = ni.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr
                            .nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return true;
                    }
                }
            }
        } catch (SocketException ex) {
            return false;
        }
        return false;
    }

    /**
     * The value compared against the allowlist is whatever InstallationIdentifier.id returns for
     * this context.
     */
    public String getHWID(Context context) {
        return InstallationIdentifier.id(context);
    }

    /**
     * Errors are only printed, so callers learn of a failure only when they read the file
     * afterwards.
     */
    public void saveFiles(String url, String saveFilePath) {
        try {
            URL downUrl = new URL(url);
            URLConnection connection = downUrl.openConnection();
            connection.connect();

            InputStream is = downUrl.openStream();
            // The whole response is buffered before the file is opened, so a failed download
            // leaves any existing file as it was.
            byte[] bs = IOUtils.toByteArray(is);

            // Opening the stream truncates the existing file, which is then overwritten with the
            // new bytes.
            FileOutputStream fos = new FileOutputStream(saveFilePath);
            IOUtils.write(bs, fos);

            is.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors decryptData in ENCRYPT_MODE with the same key and IV, so its output is the form the
     * download must have.
     */
    private byte[] encryptData(byte[] content) throws Exception {
        SecretKeySpec key = new SecretKeySpec(skeySpec.getBytes(), "AES");
        ivspec = new IvParameterSpec(iv.getBytes());
        Cipher cipher = Cipher.getInstance("AES"); //transformation of the algorithm
        cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
        byte[] encrypted = cipher.doFinal(content);

        return encrypted;
    }

    private byte[] decryptData(byte[] content) throws Exception {
        ivspec = new IvParameterSpec(iv.getBytes());
        SecretKeySpec key = new SecretKeySpec(skeySpec.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
        // A wrong key or bad padding throws here; getImeiData catches this and returns null.
        byte[] decrypted = cipher.doFinal(content);

        return decrypted;
    }

    /**
     * Replaces any previous listener; passing null makes later results go unreported.
     */
    public void setOnImeiListener(OnImeiListener onImeiListener) {
        this.imeiListener = onImeiListener;
    }
}
