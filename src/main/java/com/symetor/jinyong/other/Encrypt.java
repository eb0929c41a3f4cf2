package com.symetor.jinyong.other;

import com.symetor.jinyong.json.JsonDatas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Digests, and the encodings of the book pages and the store's replies. */
public class Encrypt {
    /** Book page files are AES/CBC with the key and iv the app hands the reader. */
    private static final String PAGE_KEY = "AES_KEY_PLACEHOLDER_000000000000";
    private static final String PAGE_IV = "1234567890123456";
    /** The store's replies are xor'ed with these bytes, repeated. */
    private static final String XOR_KEY = "pmt";

    public static String getMD5(String text) {
        return JsonDatas.md5(text);
    }

    public static String xor(byte[] data) throws IOException {
        byte[] key = XOR_KEY.getBytes("UTF-8");
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        return new String(out, "UTF-8");
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PAGE_KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(PAGE_IV.getBytes("UTF-8")));
        return cipher.doFinal(data);
    }

    public static byte[] StreamToBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1)
            out.write(buffer, 0, len);
        return out.toByteArray();
    }
}
