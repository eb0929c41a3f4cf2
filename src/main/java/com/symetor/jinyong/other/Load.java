package com.symetor.jinyong.other;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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

    /** As readJSONData, with the url's query sent as a form body, so a password stays out of the address. */
    public static String postJSONData(String url) {
        try {
            int query = url.indexOf('?');
            HttpURLConnection conn = (HttpURLConnection) new URL(url.substring(0, query)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(url.substring(query + 1).getBytes("UTF-8"));
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(Encrypt.StreamToBytes(in), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
