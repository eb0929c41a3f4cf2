package com.symetor.jinyong.other;

import java.io.FileInputStream;
import java.io.InputStream;

/** Reads text back from files and from the server. */
public class Load {

    /** The file's exact text, or "" when it is missing or unreadable. */
    public static String readTextFromFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return new String(Encrypt.StreamToBytes(in), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The body that url answers with, or "" when the request fails. */
    public static String readJSONData(String url) {
        try {
            return new String(Save.fetch(url), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
