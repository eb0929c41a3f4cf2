/*
 * Writes text or downloaded bytes to a file path, creating missing parent folders first. Write
 * errors are logged, not thrown, so callers can't tell whether a save succeeded.
 */
package com.symetor.jinyong.other;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** Writes text and downloads to files, creating missing folders. */
public class Save {

    public static void saveTextToFile(String path, String text) {
        try {
            write(new File(path), text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins dir and name with "/".
     */
    public static void SaveTextToFile(String name, String dir, String text) {
        saveTextToFile(dir + "/" + name, text);
    }

    /** Stores the page at url in dest; a failed fetch leaves dest as it was. */
    public static void saveHtmlToText(String url, String dest) {
        try {
            // fetch runs to its end before write opens dest, so a failed download never truncates
            // the file.
            write(new File(dest), fetch(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveFiles(String url, String path) {
        saveHtmlToText(url, path);
    }

    static byte[] fetch(String url) throws IOException {
        URLConnection conn = new URL(url).openConnection();
        // Both the connect and the read time out after 10 seconds.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            return Encrypt.StreamToBytes(in);
        }
    }

    private static void write(File file, byte[] data) {
        File parent = file.getParentFile();
        // mkdirs creates every missing level, such as both "a" and "a/b" for a file "a/b/c.txt".
        if (parent != null && !parent.exists())
            parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
