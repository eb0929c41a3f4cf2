/*
 * Start screen for an EPUB reader. On creation it runs a device check through ImeiChecking, and
 * only when the check passes does it fill the shared extraOpts map with reader defaults and wire
 * six buttons. Each button copies a bundled book from assets into the external cache if it is not
 * already there, writes that book's options into the same map, and passes the map to
 * EPUBReader.initActivity with this activity as listener. The reader then calls back through the
 * EPUBReaderListener methods, which show or log the request. Helper methods convert note and
 * bookmark maps to JSON files and back.
 */
package com.cydenix.ereader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cydenix.ereader.libs.EPUBReaderListener;
import com.cydenix.ereader.libs.ImeiChecking;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves both as the click handler for its own buttons and as the callback target that EPUBReader
 * reports to.
 */
public class MainActivity extends Activity implements View.OnClickListener, EPUBReaderListener {

    Button btn;
    AssetManager am;

    /**
     * Created while the activity is constructed, so it posts to the main thread; the check result
     * runs through it so that UI work and startActivity happen on that thread whichever thread
     * delivers the result.
     */
    Handler handler = new Handler();

    /**
     * One map reused for every book; keys set by one button stay in it for later books unless
     * overwritten, e.g. after socialEpub sets "lang" to "en", the other books also open with "en"
     * rather than the "zh_CN" default.
     */
    HashMap<String, String> extraOpts = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        System.gc();
        System.gc();

        // Setup only continues when the device passes the IMEI check; otherwise the app goes home and exits.
        String filepath = "/data/data/" + getPackageName() + "/imei";
        // The listener is registered before ImeiCheck is started so that the result cannot arrive
        // with nobody to receive it.
        ImeiChecking imeicheck = new ImeiChecking();
        imeicheck.setOnImeiListener(new ImeiChecking.OnImeiListener() {
            @Override
            public void onData(boolean bValidate, String strIMEI) {
                if (bValidate) {
                    handler.post(new Runnable() {
                        public void run() {
                            Log.e("debug_pmt", "imei pass");
                            onCreateAfterIMEICheck();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            Log.e("debug_pmt", "imei not pass");
                            // On failure the user is sent to the home screen, and the process is
                            // then ended outright without the normal activity lifecycle.
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                            System.exit(0);
                        }
                    });
                }
            }
        });
        imeicheck.ImeiCheck(this, filepath, true);
    }

    /**
     * The layout and click listeners are installed only here, so until the check passes the
     * activity has no content and no button can open a book.
     */
    private void onCreateAfterIMEICheck() {
        extraOpts.put("aes_key", "YOUR_AES_KEY");
        extraOpts.put("aes_iv", "1234567890123456");
        extraOpts.put("license_key", "YOUR_LICENSE_KEY");
        extraOpts.put("max_font_size", "36");
        extraOpts.put("min_font_size", "12");

        extraOpts.put("left_gap", "60");
        extraOpts.put("right_gap", "60");
        extraOpts.put("top_gap", "30");
        extraOpts.put("bottom_gap", "30");
        extraOpts.put("lang", "zh_CN");
        extraOpts.put("fullPageBgColor", "#555555");

        extraOpts.put("use_cache", "YES");

        extraOpts.put("unzip_dynamic", "YES");

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_main);
        findViewById(R.id.selectBook).setOnClickListener(this);
        findViewById(R.id.socialEpub).setOnClickListener(this);
        findViewById(R.id.coolEpub).setOnClickListener(this);
        findViewById(R.id.fin).setOnClickListener(this);
        findViewById(R.id.btn_mo).setOnClickListener(this);
        findViewById(R.id.btn_demo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        String targetpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "sample.json";

        // Cleared on every click, before any branch runs, so it is false whenever initActivity is
        // reached.
        EPUBReader.isbookinited = false;

        AssetManager assetManager = getAssets();
        // Each branch copies its bundled asset into the external cache only when no cached copy
        // exists. A cached file therefore wins over a newer asset. A copy failure is logged and
        // its partial file dropped, and the reader is still opened with the same target_file.
        if (v.getId() == R.id.socialEpub) {
            // The only branch that sets "lang", which then stays "en" for later books.
            extraOpts.put("target_file", getExternalCacheDir() + "/1.epub");
            extraOpts.put("is_preview", "YES");
            extraOpts.put("is_free_of_full_version", "YES");
            extraOpts.put("book_title", "social");
            extraOpts.put("book_id", "12");
            extraOpts.put("use_cache", "YES");

            extraOpts.put("unzip_dynamic", "YES");
            extraOpts.put("lang", "en");

            try {
                // The existence check makes the asset copy a one-time cost per book.
                if (!(new File(getExternalCacheDir() + "/1.epub")).exists()) {

                    InputStream in = assetManager.open("books/1.epub");
                    OutputStream out = new FileOutputStream(getExternalCacheDir() + "/1.epub");
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: ", e);
                // Removes a partly written copy so that the next click retries the copy instead of
                // reusing a truncated file.
                new File(extraOpts.get("target_file")).delete();
            }
            // Hands over the whole shared map, including every default from onCreateAfterIMEICheck
            // and every key left by earlier clicks.
            EPUBReader.initActivity(MainActivity.this, this, extraOpts);
        } else if (v.getId() == R.id.coolEpub) {
            extraOpts.put("is_preview", "YES");
            extraOpts.put("is_free_of_full_version", "NO");
            extraOpts.put("target_file", getExternalCacheDir() + "/2.epub");
            extraOpts.put("book_title", "1");
            extraOpts.put("book_id", "2");
            extraOpts.put("use_cache", "YES");

            extraOpts.put("unzip_dynamic", "YES");

            try {
                if (!(new File(getExternalCacheDir() + "/2.epub")).exists()) {

                    InputStream in = assetManager.open("books/2.epub");
                    OutputStream out = new FileOutputStream(getExternalCacheDir() + "/2.epub");
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: ", e);
                new File(extraOpts.get("target_file")).delete();
            }
            EPUBReader.initActivity(MainActivity.this, this, extraOpts);
        } else if (v.getId() == R.id.selectBook) {
            extraOpts.put("is_preview", "NO");
            extraOpts.put("is_free_of_full_version", "NO");
            extraOpts.put("target_file", getExternalCacheDir() + "/3.epub");
            extraOpts.put("book_title", "倚天屠龙记");
            extraOpts.put("book_id", "3");
            extraOpts.put("use_cache", "YES");

            extraOpts.put("unzip_dynamic", "YES");

            try {
                if (!(new File(getExternalCacheDir() + "/3.epub")).exists()) {

                    InputStream in = assetManager.open("books/3.epub");
                    OutputStream out = new FileOutputStream(getExternalCacheDir() + "/3.epub");
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: ", e);
                new File(extraOpts.get("target_file")).delete();
            }
            EPUBReader.initActivity(MainActivity.this, this, extraOpts);
        } else if (v.getId() == R.id.fin) {
            extraOpts.put("is_preview", "YES");
            extraOpts.put("is_free_of_full_version", "NO");
            extraOpts.put("target_file", getExternalCacheDir() + "/4.epub");
            extraOpts.put("book_title", "财经");
            extraOpts.put("book_id", "11");
            extraOpts.put("use_cache", "YES");

            extraOpts.put("unzip_dynamic", "YES");

            try {
                if (!(new File(getExternalCacheDir() + "/4.epub")).exists()) {

                    InputStream in = assetManager.open("books/4.epub");
                    OutputStream out = new FileOutputStream(getExternalCacheDir() + "/4.epub");
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: ", e);
                new File(extraOpts.get("target_file")).delete();
            }
            EPUBReader.initActivity(MainActivity.this, this, extraOpts);
        } else if (v.getId() == R.id.btn_mo) {
            extraOpts.put("is_preview", "YES");
            extraOpts.put("is_free_of_full_version", "NO");
            extraOpts.put("target_file", getExternalCacheDir() + "/5.epub");
            extraOpts.put("book_title", "毛泽东 正值神州有事时");
            extraOpts.put("book_id", "13");
            extraOpts.put("use_cache", "YES");

            // The only branch that turns dynamic unzipping off.
            extraOpts.put("unzip_dynamic", "NO");

            try {
                if (!(new File(getExternalCacheDir() + "/5.epub")).exists()) {

                    // This book and the demo come from the "epub/" asset folder; the other four
                    // come from "books/".
                    InputStream in = assetManager.open("epub/5.epub");
                    OutputStream out = new FileOutputStream(getExternalCacheDir() + "/5.epub");
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: ", e);
                new File(extraOpts.get("target_file")).delete();
            }
            EPUBReader.initActivity(MainActivity.this, this, extraOpts);
        } else if (v.getId() == R.id.btn_demo) {
            extraOpts.put("target_file", getExternalCacheDir() + "/demo.epub");
            extraOpts.put("is_preview", "YES");
            extraOpts.put("is_free_of_full_version", "YES");
            extraOpts.put("book_title", "demo");
            extraOpts.put("book_id", "15");
            extraOpts.put("use_cache", "YES");

            extraOpts.put("unzip_dynamic", "YES");

            try {
                if (!(new File(getExternalCacheDir() + "/demo.epub")).exists()) {

                    InputStream in = assetManager.open("epub/demo.epub");
                    OutputStream out = new FileOutputStream(getExternalCacheDir() + "/demo.epub");
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: ", e);
                new File(extraOpts.get("target_file")).delete();
            }
            EPUBReader.initActivity(MainActivity.this, this, extraOpts);
        }

    }

    /**
     * Serializes each list of string maps into a list of JSON object strings, so the file holds an
     * object whose values are arrays of strings that are themselves JSON; e.g. {"c1":[{"p":"3"}]}
     * is written as {"c1":["{\"p\":\"3\"}"]}.
     */
    private void noteToFile(HashMap<String, ArrayList<HashMap<String, String>>> hashmap, String path) {
        HashMap<String, ArrayList<String>> input = new HashMap<String, ArrayList<String>>();
        JSONObject json;

        Iterator<Map.Entry<String, ArrayList<HashMap<String, String>>>> iter = hashmap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<HashMap<String, String>>> entry = iter.next();
            ArrayList<HashMap<String, String>> arrayMap = entry.getValue();
            ArrayList<String> arrayJson = new ArrayList<String>();
            for (int i = 0; i < arrayMap.size(); i++) {
                json = new JSONObject(arrayMap.get(i));
                arrayJson.add(json.toString());
            }
            input.put(entry.getKey(), arrayJson);
            // Removes each entry once it is converted, so the caller's map is empty when this
            // returns.
            iter.remove();
        }
        json = new JSONObject(input);
        FileWriter file;
        try {
            // FileWriter replaces any existing file; a write failure is only printed, and the
            // caller gets no signal.
            file = new FileWriter(path);
            file.write(json.toString());
            file.flush();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a JSON array whose elements are strings holding one encoded object each, the layout
     * that bookmarkFromFile reads back.
     */
    private void bookmarkToFile(ArrayList<HashMap<String, String>> hashmap, String path) {
        ArrayList<String> json = new ArrayList<String>();
        JSONObject jsonTmp;
        JSONArray output;

        for (int i = 0; i < hashmap.size(); i++) {
            jsonTmp = new JSONObject(hashmap.get(i));
            json.add(jsonTmp.toString());
        }
        output = new JSONArray(json);
        FileWriter file;
        try {
            file = new FileWriter(path);
            file.write(output.toString());
            file.flush();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses noteToFile by reading the whole file as text, parsing each key's value as an array,
     * and parsing each element again as an object. A missing file or malformed JSON yields an
     * empty or partly filled map instead of an exception.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> noteFromFile(String path) {
        HashMap<String, ArrayList<HashMap<String, String>>> output = new HashMap<String, ArrayList<HashMap<String, String>>>();
        try {
            BufferedReader file = new BufferedReader(new FileReader(path));
            JSONObject dataFile;
            StringBuilder builder = new StringBuilder();
            for (String line = file.readLine(); line != null; line = file.readLine()) {
                builder.append(line).append("\n");
            }
            dataFile = new JSONObject(builder.toString());
            String key;
            JSONArray data;
            ArrayList<HashMap<String, String>> tmpTab;
            HashMap<String, String> tmpMap;
            JSONObject tmpJsonObj;
            Iterator iter = dataFile.keys();
            while (iter.hasNext()) {
                key = iter.next().toString();
                // getString returns an array value as its JSON text, which is parsed again here.
                data = new JSONArray(dataFile.getString(key));
                tmpTab = new ArrayList<HashMap<String, String>>();
                for (int j = 0, length = data.length(); j < length; j++) {
                    tmpMap = new HashMap<String, String>();
                    tmpJsonObj = new JSONObject(data.get(j).toString());
                    Iterator tmpIter = tmpJsonObj.keys();
                    while (tmpIter.hasNext()) {
                        String tmpKey = (String) tmpIter.next();
                        // Every value must be a JSON string; a number or nested object makes this
                        // cast throw, and the Throwable handler ends parsing, keeping only the
                        // keys already added.
                        String tmpValue = (String) tmpJsonObj.get(tmpKey);
                        tmpMap.put(tmpKey, tmpValue);
                    }
                    tmpTab.add(tmpMap);
                }
                output.put(key, tmpTab);
            }
            file.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            Log.e("debug_pmt", "Could not parse malformed JSON: " + e);
        } finally {
            // Returning from finally means the method returns normally for any exception,
            // including ones the catch blocks do not name.
            return output;
        }
    }

    /**
     * Streams a top-level JSON array in which every element must be a string holding an object's
     * JSON. An element of any other type makes nextString throw, and the bookmarks read before it
     * are returned.
     */
    private ArrayList<HashMap<String, String>> bookmarkFromFile(String path) {
        ArrayList<HashMap<String, String>> output = new ArrayList<HashMap<String, String>>();
        try {
            JsonReader file = new JsonReader(new FileReader(path));
            file.beginArray();
            HashMap<String, String> tmpMap;
            JSONObject tmpJsonObj;
            while (file.hasNext()) {
                tmpMap = new HashMap<String, String>();
                tmpJsonObj = new JSONObject(file.nextString());
                Iterator iter = tmpJsonObj.keys();
                while (iter.hasNext()) {
                    String tmpKey = (String) iter.next();
                    String tmpValue = (String) tmpJsonObj.get(tmpKey);
                    tmpMap.put(tmpKey, tmpValue);
                }
                output.add(tmpMap);
            }
            file.endArray();
            file.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            Log.e("My App", "Could not parse malformed JSON: \"");
        }
        return output;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream; the streams are left open
     * for the caller to flush and close.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void closeBook(String mBookId) {
        Log.e("debug_pmt", "closeBook::" + mBookId);
    }

    @Override
    public void tryDownloadBook(String mBookId) {
        // The layout holding this view is set only after the device check, and the reader can be
        // opened only from a button on that layout, so the view exists when the reader calls back.
        TextView tvShare = (TextView) findViewById(R.id.pb_share);
        tvShare.setText("Request Download BookId:: " + mBookId);
    }

    @Override
    public void tryReadTotalBook(String mBookId) {
        TextView tvShare = (TextView) findViewById(R.id.pb_share);
        tvShare.setText("Request Buy BookId:: " + mBookId);
    }

    @Override
    public void tryReadLastPage(String mBookId) {
        TextView tvShare = (TextView) findViewById(R.id.pb_share);
        tvShare.setText("Request Read Last:: " + mBookId);
    }

    @Override
    public void tryOpenRecommendPage(String mBookId) {
        TextView tvShare = (TextView) findViewById(R.id.pb_share);
        tvShare.setText("Request OpenRecommend:: " + mBookId);
    }

    @Override
    public void tryDownloadFont(ArrayList<String> font, String mBookId) {
        TextView tvShare = (TextView) findViewById(R.id.pb_share);
        // Shows the list of font names the reader asked for; the book id is not used.
        tvShare.setText("Please Download Font \n " + font);
    }

    @Override
    public void tryUpdateProgressOfBook(String mBookId, HashMap<String, String> progress) {
        Log.e("debug_pmt", "tryUpdateProgressOfBook::" + mBookId);
    }

    @Override
    public void tryViewBookDetail(String mBookId) {
        Log.e("debug_pmt", "tryViewBookDetail::" + mBookId);
    }

    @Override
    public void tryViewBookComment(String mBookId) {
        Log.e("debug_pmt", "tryViewBookComment::" + mBookId);
    }

    @Override
    public void tryShareBook(String targetUrl, String Title, String mBookId) {
        Log.e("debug_pmt", "tryShareBook::" + targetUrl);
    }

    @Override
    public void unzipEpubFinished(String myAesFilePath) {
        Log.e("debug_pmt", "unzipEpubFinished::" + myAesFilePath);
    }
}
