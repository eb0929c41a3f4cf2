/*
 * Decides on a background thread whether this device's identifier is on an allowlist, and reports
 * the result through OnImeiListener. ImeiCheck first checks the in-code imeiList and the debug
 * flag. Otherwise it uses a cached file at the given path: the file is dropped when older than a
 * week, downloaded again from URL_CHECK_IMEI when the identifier is missing and a non-loopback
 * address exists, then decrypted with AES and parsed as JSON by getImeiData. setOnImeiListener
 * must be called before ImeiCheck for a result to be delivered, and the listener runs on the
 * worker thread.
 */
package com.cydenix.ereader.libs;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

public class ImeiChecking {

    private final  String URL_CHECK_IMEI =  "http://www.imei-list.example/android_imei/com.android.ereader.json";
    /**
     * Cache lifetime in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
     */
    private   final long updateTime = 604_800_000; // one week
    private     final String[] imeiList = new String[]{ };
    private String iv = "1234567890123456";
    private IvParameterSpec ivspec;
    private String skeySpec = "AES_KEY_PLACEHOLDER_32_BYTES____";
    /**
     * Read from the worker thread started by ImeiCheck; when null, the checks still run but no
     * result is reported.
     */
    private OnImeiListener imeiListener = null;

    public interface OnImeiListener{
        /**
         * onData is true when the identifier is accepted; every call in this class passes the
         * string "imei" as data.
         */
        void onData(boolean onData, String data);
    }


    public  void ImeiCheck(final Context context, final String file, final boolean isDebug){
        new Thread(){
            @Override
            public void run() {
                try {
                    // Listed devices and debug runs pass without touching the file or the network.
                    if (Arrays.asList(imeiList).contains(getHWID(context)) || isDebug){
                        if (imeiListener != null) imeiListener.onData(true, "imei");
                        return;
                    }

                    // Expiry is applied only when an address is available, so a device without one
                    // keeps using an old file.
                    if (checkNetwork())
                        delOldFile(file);
                    if (new File(file).exists()) {
                        String[] data = getImeiData(file);
                        // A null list, from an unreadable or wrongly shaped file, is treated like
                        // a missing identifier and triggers a new download.
                        if (data == null || !Arrays.asList(data).contains(getHWID(context))){

                            if (checkNetwork())
                                saveFiles(URL_CHECK_IMEI, file);

                            // If getImeiData still returns null here, asList throws and the catch
                            // below reports false.
                            if (Arrays.asList(getImeiData(file)).contains(getHWID(context))) {
                                if (imeiListener != null) imeiListener.onData(true, "imei");
                            } else {
                                if (imeiListener != null)imeiListener.onData(false, "imei");
                            }
                        } else {
                            if (imeiListener != null)imeiListener.onData(true, "imei");
                        }
                    }else{

                        if (checkNetwork())
                            saveFiles(URL_CHECK_IMEI, file);

                        if (Arrays.asList(getImeiData(file)).contains(getHWID(context))) {
                            if (imeiListener != null) imeiListener.onData(true, "imei");
                        } else {
                            if (imeiListener != null)imeiListener.onData(false, "imei");
                        }
                    }

                }catch (Exception ex){
                    // Any exception in the sequence above is reported as not accepted.
                    if (imeiListener != null)imeiListener.onData(false, "imei");
                }
            }
        }.start();
    }


    private void delOldFile(String fileName){
        if (checkNetwork()){
            // The cutoff is now minus one week: a file last modified 8 days ago is before it and
            // is deleted, while one from 6 days ago is kept.
            long data = new Date().getTime() - updateTime;
            File file = new File(fileName);
            if (file.exists() && file.lastModified() < data){
                file.delete();
            }
        }else{
            long data = new Date().getTime() - updateTime;
            File file = new File(fileName);
            if (file.exists() && file.lastModified() < data){
                file.delete();
            }
        }
    }


    // The cached file is an encrypted JSON object holding an "imei" array.
    private String[] getImeiData(String file){
        // Stays null when the file can't be read, decrypted or parsed, or when "imei" is absent or
        // not an array.
        String[] data = null;
        try{
            byte[] encData = IOUtils.toByteArray(new FileInputStream(file));
            JsonObject json = new JsonParser().parse(IOUtils.toString(decryptData(encData))).getAsJsonObject();
            if (json.get("imei") != null){
                if (json.get("imei").isJsonArray()){
                    JsonArray array = json.get("imei").getAsJsonArray();
                    data  = new String[array.size()];
                    for (int i = 0; i < array.size(); i++) {
                        // If getAsString throws, the catch returns the partly filled array, with
                        // null in the slots not yet filled.
                        data[i] = array.get(i).getAsString();
                    }
                }
            }
        }catch (Exception ex){

        }
        return data;
    }


    // True when any interface has a non-loopback address.
    public boolean checkNetwork(){
        boolean result = false;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while(interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while(addresses.hasMoreElements()) {
                    // One non-loopback address is enough. break leaves only the inner loop, but
                    // result stays true.
                    if (!addresses.nextElement().isLoopbackAddress()){
                        result = true;
                        break;
                    };
                }
            }
        }  catch (SocketException e )  {
        }

        return result;
    }



    public String getHWID(Context context) {
        TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String hwid;
        hwid = mTm.getDeviceId();
        if (hwid == null) {
            hwid = null;
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                // Falls back to the ro.serialno system property through reflection. This yields
                // "unknown" when the property is unset and null when reflection fails.
                hwid = (String) (get.invoke(c, "ro.serialno", "unknown"));
            } catch (Exception e) {
                hwid = null;
            }
        }
        return hwid;
    }

    /**
     * Writes the downloaded bytes to name unchanged, so the server must supply them already
     * encrypted for getImeiData to read. Errors are ignored, leaving whatever file existed or had
     * been written.
     */
    public void saveFiles(String address, String name){

        try {
            URL url = new URL(address);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = url.openStream();
            byte data[] = IOUtils.toByteArray(is);
            FileOutputStream fos = new FileOutputStream(name);
            IOUtils.write(data, fos);
            is.close();
            fos.close();
        }catch (Exception ex){}
    }


    private byte[] encryptData(byte[] data) throws Exception {
        SecretKeySpec skeySpec1 = new SecretKeySpec(skeySpec.getBytes(), "AES");
        ivspec = new IvParameterSpec(iv.getBytes());
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec1, ivspec);
        byte[] encrypted = cipher.doFinal(data);
        return encrypted;
    }

    /**
     * Uses the fixed key and IV fields, so the served file must be encrypted with the same pair;
     * each call also reassigns the shared ivspec field.
     */
    private byte[] decryptData(byte[] data) throws Exception {
        ivspec = new IvParameterSpec(iv.getBytes());
        SecretKeySpec skeySpec1 = new SecretKeySpec(skeySpec.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec1, ivspec);
        byte[] decrypted = cipher.doFinal(data);
        return decrypted;
    }

    public void setOnImeiListener(OnImeiListener listener){
        this.imeiListener = listener;
    }

}
