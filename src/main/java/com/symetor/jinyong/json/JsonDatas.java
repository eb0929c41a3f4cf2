/*
 * Builds book and issue lists as maps of string fields by merging a bundled book list (raw
 * resource bookbase) with a price list that is read from a local cache file, or downloaded with
 * readUrl and saved when the file is absent or an update is flagged. getJinYungData and
 * getBookData combine each book's metadata, its v1 or v2 prices and an is_bought flag, checked
 * against the purchase file by comparing md5("pmt" + key) with stored values, and getBook13 fills
 * the shared static book_id13 map. Instances keep a separate list, dataCache, which getData fills
 * from an on-disk cache file; the query methods only read that list, so getData must run first.
 */
package com.symetor.jinyong.json;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.symetor.jinyong.IndexActivity;
import com.symetor.jinyong.R;
import com.symetor.jinyong.other.Check;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.Encrypt;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Save;
import com.symetor.jinyong.other.Values;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class JsonDatas {
    /**
     * Issue records appended by getData and read by the query methods below; getAllData and
     * getYearData("All") hand out this same list, so changes a caller makes to it show up here.
     */
    private ArrayList<HashMap<String, String>> dataCache = new ArrayList<HashMap<String, String>>();

    /**
     * Shared static result of getBook13, holding title, price_usd and price_rmb for the id13
     * entry; it is replaced by a new map on each call.
     */
    public static HashMap<String, String> book_id13;

    private OnBookJsonListener bookJsonListener = null;

    /**
     * 取得13篇資料，分0、1版本，發表剩餘版本價格
     *
     * @param context
     * @param v1or2   0 為 v1, 1 為 v2
     */
    public static void getBook13(Context context, String v1or2) {
        try {
            // A new empty map is set before any parsing, so if the price list is missing or
            // malformed the exception below is swallowed and readers find an empty map rather than
            // the previous call's values.
            book_id13 = new HashMap<>();
            String products = "";
            String fileName = Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E";

            // Cache first: the network is used only when the cached price list is absent, and the
            // download is then saved so later calls read the file. With neither file nor network,
            // products stays empty and the parse below throws.
            if (new File(fileName).exists()) {
                products = Load.readTextFromFile(fileName);
            } else if (Check.checkNetwork()) {
                products = readUrl("https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language);
                Save.saveHtmlToText("https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language, Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E");
                Save.SaveTextToFile("checkNetworks.ddp", Values.DATA_PATH + "dpa.jinyongsc", "");
            }

            JsonObject jobject = new JsonParser().parse(products).getAsJsonObject();
            String title;
            JsonObject book13;
            // Any value other than "0" selects the v2 section, e.g. "1" reads v2.id13.
            if (v1or2.equals("0")) {
                title = context.getString(R.string.book_v1_all);
                book13 = jobject.get("v1").getAsJsonObject().get("id13").getAsJsonObject();
            } else {
                title = context.getString(R.string.book_v2_all);
                book13 = jobject.get("v2").getAsJsonObject().get("id13").getAsJsonObject();
            }
            book_id13.put("title", title);

            String price_usd = book13.get("price_usd").getAsString();
            book_id13.put("price_usd", price_usd);

            String price_rmb = book13.get("price_rmb").getAsString();
            book_id13.put("price_rmb", price_rmb);

        } catch (Exception e) {

        }
    }

    /**
     * Returns one map per book in the bundled list, sorted, with metadata, prices from the
     * Values.v1or2 section, an md5 tag and an is_bought flag of "0" or "1". Any exception is
     * printed and the list built so far is returned, so a failure can yield a partial, unsorted or
     * empty list.
     */
    public static ArrayList<HashMap<String, String>> getJinYungData(Context context) {
        ArrayList<HashMap<String, String>> resultArrayList = new ArrayList<>();
        String buy = "";
        // The purchase file is read only for a logged-in user; otherwise buy stays empty and the
        // bought check below is skipped.
        if (Values.isLogined)
            buy = Load.readTextFromFile(Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E123");// 已购买的book ids

        try {
            // raw/bookbase 不加密
            InputStream inputStream = context.getResources().openRawResource(R.raw.bookbase);
            // The bundled list is read as UTF-8 and its books array drives the loop, so a book
            // that is only in the price list never appears in the result.
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            JsonElement book = new JsonParser().parse(reader).getAsJsonObject().get("books");

            String products = "";

            // A fresh download is forced when the network is up and update.ddp contains "true";
            // writing "false" afterwards makes later calls use the cached file until the flag is
            // set again.
            if (Check.checkNetwork() && Load.readTextFromFile(Values.DATA_PATH + "dpa.jinyongsc/update.ddp").contains("true")) {
                products = readUrl("https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language);
                Save.saveHtmlToText("https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language, Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E");

                Save.SaveTextToFile("checkNetworks.ddp", Values.DATA_PATH + "dpa.jinyongsc", "");
                Save.SaveTextToFile("update.ddp", Values.DATA_PATH + "dpa.jinyongsc", "false");
            } else {
                String fileName = Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E";

                if (new File(fileName).exists()) {
                    products = Load.readTextFromFile(fileName);
                } else if (Check.checkNetwork()) {
                    products = readUrl("https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language);
                    Save.saveHtmlToText("https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language, Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E");
                    Save.SaveTextToFile("checkNetworks.ddp", Values.DATA_PATH + "dpa.jinyongsc", "");
                }
            }

            // Values.v1or2 must name a section such as "v1" or "v2"; each book's prices are then
            // looked up as "id" + its id, e.g. id 3 reads "id3".
            JsonObject saleProducts = new JsonParser().parse(products).getAsJsonObject().get(Values.v1or2).getAsJsonObject();

            if (book != null && book.isJsonArray()) {
                JsonArray array = book.getAsJsonArray();

                for (int i = 0; i < array.size(); i++) {
                    HashMap<String, String> temp = new HashMap<>();

                    String bookId = array.get(i).getAsJsonObject().get("id").getAsString();
                    temp.put("bookid", bookId);

                    JsonObject saleProduct = saleProducts.get("id" + bookId).getAsJsonObject();

                    temp.put("title", array.get(i).getAsJsonObject().get("name").getAsString());
                    temp.put("price_usd", saleProduct.get("price_usd").getAsString());
                    temp.put("price_rmb", saleProduct.get("price_rmb").getAsString());
                    temp.put("des", array.get(i).getAsJsonObject().get("desc").getAsString());
                    temp.put("num", array.get(i).getAsJsonObject().get("num").getAsString());
                    temp.put("year1", array.get(i).getAsJsonObject().get("year1").getAsString());
                    temp.put("year2", array.get(i).getAsJsonObject().get("year2").getAsString());
                    temp.put("wordnum1", array.get(i).getAsJsonObject().get("wordnum1").getAsString());
                    temp.put("wordnum2", array.get(i).getAsJsonObject().get("wordnum2").getAsString());
                    String keywords = array.get(i).getAsJsonObject().get("keywords").getAsString();
                    temp.put("keywords", keywords);
                    String nameOrder = array.get(i).getAsJsonObject().get("nameorder").getAsString();
                    temp.put("nameorder", nameOrder);

                    // Index i ties the book's position in bookbase to Values.book_md5_v1 or
                    // book_md5_v2, so those arrays must have at least as many entries as the book
                    // list and follow its order. A Values.v1or2 other than "v1" or "v2" leaves the
                    // tag empty.
                    String book_md5_v = "";
                    if (Values.v1or2.equals("v1"))
                        book_md5_v = md5("pmt" + Values.book_md5_v1[i]);
                    else if (Values.v1or2.equals("v2"))
                        book_md5_v = md5("pmt" + Values.book_md5_v2[i]);

                    temp.put("bookmd5", book_md5_v);

                    String is_bought = "0";
                    // The purchase file is parsed as a JSON object keyed by the book's md5 array
                    // entry; a book counts as bought when the stored value equals md5("pmt" +
                    // key), the same tag stored as bookmd5.
                    if (Values.isLogined) {
                        JsonObject buy_books = new JsonParser().parse(buy).getAsJsonObject();

                        String book_md5 = "";
                        String md5_13koa = "";
                        if (Values.v1or2.equals("v1")) {
                            book_md5 = Values.book_md5_v1[i];
                            md5_13koa = Values.book_md5_v1[12];
                        } else if (Values.v1or2.equals("v2")) {
                            book_md5 = Values.book_md5_v2[i];
                            md5_13koa = Values.book_md5_v2[12];
                        }

                        JsonElement abok = buy_books.get(book_md5);
                        // Index 12 is checked for every book: when that key is present and its
                        // value matches, each book is marked bought regardless of its own entry.
                        JsonElement abok13 = buy_books.get(md5_13koa);

                        if (book_md5_v.equals(abok.getAsString())) {
                            is_bought = "1";
                        }
                        // 買下13篇星宿海
                        if (abok13 != null) {
                            String ab13 = md5("pmt" + md5_13koa);
                            if (ab13.equals(abok13.getAsString()))
                                is_bought = "1";
                        }
                    }

                    temp.put("is_bought", is_bought);


                    // Stroke order is the book's position zero-padded to two digits so that text
                    // sorting keeps numeric order: i = 3 gives "03", which sorts before i = 12's
                    // "12". This holds up to 99 books.
                    if (i < 10) {
                        temp.put("stroke", "0" + i);
                    } else {
                        temp.put("stroke", i + "");
                    }
                    resultArrayList.add(temp);
                }
            }
            // Maps the UI sort choice to a map key: stroke stays, bookname becomes nameorder, year
            // and wordnum pick the v2 or v1 column by IndexActivity.isNewVersion, and bought
            // becomes is_bought. Any other choice gives "", a key no entry has, so with two or
            // more books sortList throws and the exception is caught below.
            String type = IndexActivity.sort_type;
            if (type.equals("stroke")) {
                type = "stroke";
            } else if (type.equals("bookname")) {
                type = "nameorder";
            } else if (type.equals("year")) {
                type = IndexActivity.isNewVersion ? "year2" : "year1";
            } else if (type.equals("wordnum")) {
                type = IndexActivity.isNewVersion ? "wordnum2" : "wordnum1";
            } else if (type.equals("bought")) {
                type = "is_bought";
            } else {
                type = "";
            }
            resultArrayList = sortList(resultArrayList, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArrayList;
    }

    public static void CheckBrought() {
        Load.readTextFromFile(Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E123");// 已購買的book ids
    }

    /**
     * Looks up one book by id in the bundled list and returns the same fields getJinYungData
     * builds for it, or null when no id matches or anything fails, logging the cause. Here v1or2
     * is "0" for v1 and anything else for v2 when picking the md5 array, while prices still come
     * from the Values.v1or2 section.
     */
    public static HashMap<String, String> getBookData(Context context, String bookId, String v1or2) {
        try {

            String buy = "";
            if (Values.isLogined)
                buy = Load.readTextFromFile(Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E123");

            //raw/bookbase 不加密
            InputStream inputStream = context.getResources().openRawResource(R.raw.bookbase);
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            JsonElement book_json = new JsonParser().parse(reader).getAsJsonObject().get("books");
            // DateFormat "dd:hh" gives day of month and hour, e.g. "07:15", so mDate[0] is "07";
            // only the day is written to times.ddp below.
            String date = (String) DateFormat.format("dd:hh", new Date());
            String[] mDate = date.split(":");

            String products = "";

            if (Values.context == null) {
                Values.context = context;
            }
            // Same refresh rule as getJinYungData: a forced download clears the update.ddp flag,
            // otherwise the cached file is used, and a download made because no cache exists also
            // records the day in times.ddp.
            if (Check.checkNetwork() && Load.readTextFromFile(Values.DATA_PATH + "/dpa.jinyongsc/update.ddp").contains("true")) {
                products = readUrl("https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language);
                Save.saveHtmlToText("https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language, Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E");

                Save.SaveTextToFile("checkNetworks.ddp", Values.DATA_PATH + "dpa.jinyongsc", "");
                Save.SaveTextToFile("update.ddp", Values.DATA_PATH + "dpa.jinyongsc", "false");
            } else {
                String fileName = Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E";

                if (new File(fileName).exists()) {
                    products = Load.readTextFromFile(fileName);
                } else if (Check.checkNetwork()) {
                    products = readUrl("https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language);
                    Save.saveHtmlToText("https://catalog.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language, Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E");

                    Save.SaveTextToFile("times.ddp", Values.DATA_PATH + "dpa.jinyongsc", mDate[0]);
                    Save.SaveTextToFile("checkNetworks.ddp", Values.DATA_PATH + "dpa.jinyongsc", "");
                } else {
                    // With no cache and no network the empty text does not parse to an object, so
                    // the method logs and returns null.
                    products = "";
                }
            }

            JsonObject saleProducts = new JsonParser().parse(products).getAsJsonObject().get(Values.v1or2).getAsJsonObject();

            if (book_json != null && book_json.isJsonArray()) {
                JsonArray array = book_json.getAsJsonArray();

                for (int i = 0; i < array.size(); i++) {

                    String book_jsons = array.get(i).getAsJsonObject().get("id").getAsString();
                    HashMap<String, String> temp = new HashMap<>();

                    // Prices are taken from the requested bookId's entry on every pass, not the
                    // current row's, so if the price list lacks that id the first pass throws and
                    // the method returns null.
                    JsonObject saleProduct = saleProducts.get("id" + bookId).getAsJsonObject();

                    temp.put("price_usd", saleProduct.get("price_usd").getAsString());
                    temp.put("price_rmb", saleProduct.get("price_rmb").getAsString());

                    // Only the matching row is filled; its index i also selects the md5 array
                    // entry, just as in getJinYungData.
                    if (book_jsons.equals(bookId)) {
                        temp.put("bookid", book_jsons);

                        temp.put("title", array.get(i).getAsJsonObject().get("name").getAsString());
                        temp.put("des", array.get(i).getAsJsonObject().get("desc").getAsString());
                        temp.put("num", array.get(i).getAsJsonObject().get("num").getAsString());
                        temp.put("year1", array.get(i).getAsJsonObject().get("year1").getAsString());
                        temp.put("year2", array.get(i).getAsJsonObject().get("year2").getAsString());
                        temp.put("wordnum1", array.get(i).getAsJsonObject().get("wordnum1").getAsString());
                        temp.put("wordnum2", array.get(i).getAsJsonObject().get("wordnum2").getAsString());
                        String keywords = array.get(i).getAsJsonObject().get("keywords").getAsString();
                        temp.put("keywords", keywords);
                        String nameOrder = array.get(i).getAsJsonObject().get("nameorder").getAsString();
                        temp.put("nameorder", nameOrder);

                        String book_md5_v = "";
                        if (v1or2.equals("0"))
                            book_md5_v = md5("pmt" + Values.book_md5_v1[i]);
                        else
                            book_md5_v = md5("pmt" + Values.book_md5_v2[i]);

                        temp.put("bookmd5", book_md5_v);

                        String is_bought = "0";
                        if (Values.isLogined) {
                            JsonObject buy_books = new JsonParser().parse(buy).getAsJsonObject();

                            String book_md5 = "";
                            String md5_13koa = "";
                            if (v1or2.equals("0")) {
                                book_md5 = Values.book_md5_v1[i];
                                md5_13koa = Values.book_md5_v1[12];
                            } else {
                                book_md5 = Values.book_md5_v2[i];
                                md5_13koa = Values.book_md5_v2[12];
                            }

                            JsonElement abok = buy_books.get(book_md5);
                            JsonElement abok13 = buy_books.get(md5_13koa);
                            is_bought = "0";
                            if (book_md5_v.equals(abok.getAsString()))
                                is_bought = "1";
                            // 買下13篇星宿海
                            if (abok13 != null) {
                                String ab13 = md5("pmt" + md5_13koa);
                                if (ab13.equals(abok13.getAsString()))
                                    is_bought = "1";
                            }

                        }
                        temp.put("is_bought", is_bought);

                        if (i < 10) {
                            temp.put("stroke", "0" + i);
                        } else {
                            temp.put("stroke", i + "");
                        }

                        // Returns on the first match, so if bookbase repeats an id only its first
                        // row is used.
                        return temp;
                    }
                }
            } else {
                Log.d("debug_pmt", "getBookData: books invalid - " + book_json);
            }
        } catch (Exception e) {

            Log.d("debug_pmt", "getBookData: Failed - " + e.getMessage());
        }
        return null;
    }

    /**
     * Downloads the JSON at url and returns id, file, password and patch from the entry "id" +
     * bookId in the Values.v1or2 section; returns null if that entry is missing, a field is
     * absent, or the fetch or parse fails.
     */
    public static HashMap<String, String> getCoverData(String url, String bookId) {
        try {
            String products = readUrl(url);

            JsonElement books_json = new JsonParser().parse(products).getAsJsonObject().get(Values.v1or2).getAsJsonObject().get("id" + bookId);

            if (books_json != null) {

                HashMap<String, String> temp = new HashMap<>();
                JsonObject book_json = books_json.getAsJsonObject();

                String book_id = book_json.get("id").getAsString();
                String file = book_json.get("file").getAsString();
                String pwd = book_json.get("password").getAsString();
                String patch = book_json.get("patch").getAsString();

                temp.put("bookid", book_id);
                temp.put("file", file);
                temp.put("patch", patch);
                temp.put("password", pwd);
                return temp;
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Reads the whole response body of url as text in 1024-char chunks, decoding with the platform
     * default charset. An IOException while reading is printed and the text read up to that point
     * is returned; the reader is closed in the finally block.
     */
    public static String readUrl(String url) {
        Log.d("debug_pmt", "readUrl: pmt_server");

        BufferedReader reader = null;
        try {
            URL address = null;
            try {
                address = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                reader = new BufferedReader(new InputStreamReader(address.openStream()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            StringBuffer buffer = new StringBuffer();
            int read;
            char[] chars = new char[1024];
            try {
                while ((read = reader.read(chars)) != -1)
                    buffer.append(chars, 0, read);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return buffer.toString();

        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * True once at least one entry is in dataCache, i.e. after getData has loaded something.
     */
    public boolean checkExists() {
        return dataCache.size() > 0;
    }

    /**
     * Entries are appended, not replaced, so call cleanData first when reloading, as refreshData
     * does, or the list holds each entry twice.
     */
    public void getData(Context context) {
        checkFileCache(context);
    }

    public ArrayList<HashMap<String, String>> getAllData() {
        return dataCache;
    }

    /**
     * Collects distinct years in first-seen order, taking each entry's pdate up to the first "-",
     * e.g. "2015-03-01" gives "2015".
     */
    public ArrayList<String> getYears() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < dataCache.size(); i++) {
            String[] pds = dataCache.get(i).get("pdate").split("-");
            if (pds != null) {
                if (!arrayList.contains(pds[0])) {
                    arrayList.add(pds[0]);
                }
            }
        }
        return arrayList;
    }

    /**
     * "All" returns the cache list itself; any other value keeps entries whose pdate contains it
     * as a substring, so "2015" matches "2015-03-01".
     */
    public ArrayList<HashMap<String, String>> getYearData(String year) {
        if (year.equals("All"))
            return dataCache;

        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < dataCache.size(); i++) {
            if (dataCache.get(i).get("pdate").contains((year))) {
                arrayList.add(dataCache.get(i));
            }
        }

        return arrayList;
    }

    /**
     * Returns the book_id of the first cached entry whose pucode equals pucode exactly, or "" when
     * none matches.
     */
    public String checkBookId(String pucode) {
        for (int i = 0; i < dataCache.size(); i++) {
            String code = dataCache.get(i).get("pucode");
            if (code != null) {
                if (code.equals(pucode)) {
                    return dataCache.get(i).get("book_id");
                }
            }
        }
        return "";
    }

    public void cleanData() {
        dataCache.clear();
    }

    /**
     * Writing the current time in milliseconds to updatetime makes the existing cache file older
     * than it, so checkFileCache then deletes that file when the network is up. If the write fails
     * the reload is skipped and dataCache stays empty.
     */
    public void refreshData(Context context) {
        cleanData();
        File update = new File("/data/data/com.symetor.jinyung/.cache/updatetime");
        try {
            FileUtils.writeStringToFile(update, new Date().getTime() + "");
            getData(context);
        } catch (Exception e) {
        }
    }

    /**
     * Loads in a fixed order: prune old cache files, drop the cache file if it predates the last
     * refresh while online, pass its path to Save.saveFiles when it does not exist, then parse it
     * into dataCache.
     */
    private void checkFileCache(Context context) {
        delOldFile(context);

        File fileCheck = new File("/data/data/com.symetor.jinyung/.cache/" + Encrypt.getMD5(""));
        File update = new File("/data/data/com.symetor.jinyung/.cache/updatetime");

        // 快取檔比更新時間舊時刪除
        if (update.exists() && DeviceInfo.checkNetwork(context)) {
            try {
                // Both times are in milliseconds; e.g. a cache file written at 1000 and an
                // updatetime written at 2000 marks the cache as stale, so it is removed.
                if (fileCheck.exists() && fileCheck.lastModified() < update.lastModified() && DeviceInfo.checkNetwork(context)) {
                    fileCheck.delete();
                }
            } catch (Exception e) {
            }
        }

        if (!fileCheck.exists())
            Save.saveFiles("", fileCheck.getPath());

        getBookData(fileCheck.getPath());
    }

    private static String lowerCaseMD5(String value) {
        String md5Value = Encrypt.getMD5(value);
        return md5Value.toLowerCase();
    }

    /**
     * 有網路時清除超過20小時的快取檔案
     */
    private void delOldFile(Context context) {
        if (DeviceInfo.checkNetwork(context)) {
            long currentTime = new Date().getTime();
            // 24 * 3000 * 1000 is 72,000,000 ms, which is twenty hours; every file in the cache
            // directory last modified before now minus that is deleted, updatetime included.
            long twentyHours = 24 * 3000 * 1000;
            currentTime = currentTime - twentyHours;
            File initPath = new File("/data/data/com.symetor.jinyung/.cache");
            if (initPath.exists()) {
                File[] files = initPath.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].lastModified() < currentTime) {
                            files[i].delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the file's magazine.issuess array into one map per issue and appends each to
     * dataCache, then sorts the list. Every field goes through getItem, so a missing or null field
     * becomes "" instead of dropping the issue.
     */
    private void getBookData(String fileName) {
        try {
            File loadFile = new File(fileName);
            JsonElement book_json = new JsonParser().parse(new FileReader(loadFile)).getAsJsonObject().get("magazine").getAsJsonObject().get("issuess");

            if (book_json != null) {
                if (book_json.isJsonArray()) {
                    JsonArray array = book_json.getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        HashMap<String, String> temp = new HashMap<>();

                        try {
                            temp.put("magazine_thumb", getItem(array, i, "magazine_thumb"));
                            temp.put("pucode", getItem(array, i, "pucode"));
                            temp.put("magazine_id", getItem(array, i, "magazine_id"));
                            temp.put("magazine_type_name", getItem(array, i, "magazine_type_name"));
                            temp.put("magazine_name", getItem(array, i, "magazine_name"));
                            temp.put("password", getItem(array, i, "password"));
                            temp.put("zip", getItem(array, i, "zip"));
                            temp.put("patch", getItem(array, i, "patch"));
                            temp.put("ak", getItem(array, i, "ak"));
                            temp.put("sound", getItem(array, i, "sound"));
                            temp.put("pdate", getItem(array, i, "pdate"));

                            try {
                                temp.put("issue", getItem(array, i, "issue"));
                            } catch (Exception e) {
                            }

                        } catch (Exception e) {
                        }

                        dataCache.add(temp);
                    }
                    // The sort runs on a new thread and reorders dataCache in place, so getData
                    // can return before the order is set; the sort key follows the same mapping as
                    // getJinYungData.
                    new Thread() {

                        public void run() {
                            try {
                                String type = IndexActivity.sort_type;
                                if (type.equals("stroke")) {
                                    type = "stroke";
                                } else if (type.equals("bookname")) {
                                    type = "nameorder";
                                } else if (type.equals("year")) {
                                    type = IndexActivity.isNewVersion ? "year2" : "year1";
                                } else if (type.equals("wordnum")) {
                                    type = IndexActivity.isNewVersion ? "wordnum2" : "wordnum1";
                                } else if (type.equals("bought")) {
                                    type = "is_bought";
                                } else {
                                    type = "";
                                }
                                JsonDatas.sortList(dataCache, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns at most 15 entries whose is_featured is "1", in cache order; the loop stops as soon
     * as the fifteenth is found.
     */
    public ArrayList<HashMap<String, String>> getFeaturedData() {
        ArrayList<HashMap<String, String>> featuredArrayList = new ArrayList<>();
        int featuredCount = 15;
        for (int i = 0; i < dataCache.size(); i++) {
            String is_featured = dataCache.get(i).get("is_featured");
            if (is_featured != null && is_featured.equals("1") && (featuredCount > 0)) {
                featuredArrayList.add(dataCache.get(i));
                featuredCount--;
            }
            if (featuredCount == 0) {
                break;
            }
        }
        return featuredArrayList;
    }

    /**
     * Returns the first ten entries in the current cache order, or all of them when the cache
     * holds fewer.
     */
    public ArrayList<HashMap<String, String>> getLastData() {
        ArrayList<HashMap<String, String>> lastArrayList = new ArrayList<>();
        int lastCount = 10;
        for (int i = 0; i < dataCache.size(); i++) {
            lastArrayList.add(dataCache.get(i));
            lastCount--;
            if (lastCount == 0) {
                break;
            }
        }
        return lastArrayList;
    }

    /**
     * Keeps entries whose publisher equals type exactly; entries without a publisher are skipped.
     */
    public ArrayList<HashMap<String, String>> getPublisherData(String type) {
        ArrayList<HashMap<String, String>> featuredArrayList = new ArrayList<>();

        for (int i = 0; i < dataCache.size(); i++) {
            String is_featured = dataCache.get(i).get("publisher");
            if (is_featured != null && is_featured.equals(type)) {
                featuredArrayList.add(dataCache.get(i));
            }
        }
        return featuredArrayList;
    }

    /**
     * "all" keeps free entries (price_rmb "0") plus bought ones, "free" keeps only free ones, and
     * any other value keeps only bought ones. The result is ordered by purchase_date, highest
     * string first by case-insensitive comparison, so with two or more results each must carry
     * purchase_date.
     */
    public ArrayList<HashMap<String, String>> getPurchaseData(String type) {
        ArrayList<HashMap<String, String>> featuredArrayList = new ArrayList<>();

        for (int i = 0; i < dataCache.size(); i++) {
            String is_bought = dataCache.get(i).get("is_bought");
            String price_usd = dataCache.get(i).get("price_usd");
            String price_rmb = dataCache.get(i).get("price_rmb");
            if (type.equals("all")) {
                if (price_rmb != null && price_rmb.equals("0")) { // 免費
                    featuredArrayList.add(dataCache.get(i));
                } else if (is_bought != null && is_bought.equals("1")) { // 已購買
                    featuredArrayList.add(dataCache.get(i));
                }
            } else if (type.equals("free")) {
                if (price_rmb != null && price_rmb.equals("0")) {
                    featuredArrayList.add(dataCache.get(i));
                }
            } else {
                if (is_bought != null && is_bought.equals("1")) {
                    featuredArrayList.add(dataCache.get(i));
                }
            }
        }
        Collections.sort(featuredArrayList, new Comparator<HashMap<String, String>>() {
            public int compare(HashMap<String, String> left, HashMap<String, String> right) {
                return right.get("purchase_date").compareToIgnoreCase(left.get("purchase_date"));
            }
        });
        return featuredArrayList;
    }

    /**
     * "free" keeps entries whose price_rmb is "0"; any other value must equal one whole token of
     * the comma-separated category_ids, so type "1" matches "1,12" but not "12".
     */
    public ArrayList<HashMap<String, String>> getCategoryData(String type) {
        ArrayList<HashMap<String, String>> featuredArrayList = new ArrayList<>();

        for (int i = 0; i < dataCache.size(); i++) {
            String category_ids = dataCache.get(i).get("category_ids");
            String price_usd = dataCache.get(i).get("price_usd");
            String price_rmb = dataCache.get(i).get("price_rmb");
            if (type.equals("free")) {
                if (price_rmb != null && price_rmb.equals("0")) { // 免費
                    featuredArrayList.add(dataCache.get(i));
                }

            } else {
                if (category_ids != null) {
                    String[] categoryIds = category_ids.split(",");
                    if (categoryIds != null) {
                        if (Arrays.asList(categoryIds).contains(type)) {
                            featuredArrayList.add(dataCache.get(i));
                        }
                    }
                }
            }
        }

        return featuredArrayList;
    }

    /**
     * An entry matches if any one non-empty criterion hits: pucode and ISBN must be equal ignoring
     * case, while title and author only need to contain the query, e.g. title "sword" matches "The
     * Sword". Null or empty criteria are ignored, so with all of them empty the result is empty.
     */
    public ArrayList<HashMap<String, String>> getSearchData(String pucode, String title, String author, String ISBN) {
        ArrayList<HashMap<String, String>> searchArrayList = new ArrayList<>();
        for (int i = 0; i < dataCache.size(); i++) {
            String b_pucode = dataCache.get(i).get("pucode");
            String b_title = dataCache.get(i).get("title");
            String b_author = dataCache.get(i).get("author");
            String b_ISBN = dataCache.get(i).get("ISBN");

            if ((b_pucode != null && pucode != null && !pucode.equals("") && b_pucode.toUpperCase().equals(pucode.toUpperCase())) ||
                    (b_title != null && title != null && !title.equals("") && b_title.toUpperCase().contains(title.toUpperCase())) || // contains
                    (b_author != null && author != null && !author.equals("") && b_author.toUpperCase().contains(author.toUpperCase())) || // contains
                    (b_ISBN != null && ISBN != null && !ISBN.equals("") && b_ISBN.toUpperCase().equals(ISBN.toUpperCase()))) {
                searchArrayList.add(dataCache.get(i));
            }
        }
        return searchArrayList;
    }

    /**
     * Reads key from element i as text: a missing key or JSON null gives "", and an array is
     * joined with commas, e.g. ["a","b"] gives "a,b". Errors are printed and the text built so far
     * is returned.
     */
    private String getItem(JsonArray array, int i, String key) {
        String item = "";
        try {
            JsonElement jSon = array.get(i).getAsJsonObject().get(key);

            if (jSon != null && !jSon.isJsonNull()) {
                if (jSon.isJsonArray()) {
                    JsonArray json = jSon.getAsJsonArray();
                    item = "";
                    for (int j = 0; j < json.size(); j++) {
                        if (item.equals(""))
                            item = json.get(j).getAsString();
                        else
                            item += "," + json.get(j).getAsString();
                    }
                } else {
                    item = jSon.getAsString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public void setOnBookJsonListener(OnBookJsonListener l) {
        this.bookJsonListener = l;
    }

    /**
     * Hashes the UTF-8 bytes of str with MD5 and returns 32 lowercase hex digits; each byte is
     * masked to 0 to 255 and values below 0x10 get a leading '0', so byte 0x0a becomes "0a", not
     * "a". Both checked exceptions are rethrown unchecked because Java platforms must support MD5
     * and UTF-8.
     */
    public static String md5(final String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder result = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                final int i = b & 0xFF;
                if (i < 0x10) {
                    result.append('0');
                }
                result.append(Integer.toHexString(i));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    public interface OnBookJsonListener {
        public void onData(String jsonKey, String bookId);
    }

    /**
     * Sorts list in place in ascending case-insensitive text order of key and returns the same
     * list, because the comparator negates right versus left: "03" comes before "12". Years and
     * word counts compare as text, so they sort numerically only when they have the same number of
     * digits. An entry lacking key makes the sort throw, and both callers catch that.
     */
    private static ArrayList<HashMap<String, String>> sortList(ArrayList<HashMap<String, String>> list, final String key) {
        Collections.sort(list, new Comparator<HashMap<String, String>>() {
            public int compare(HashMap<String, String> left, HashMap<String, String> right) {

                return (right.get(key).compareToIgnoreCase(left.get(key))) * -1;
            }
        });
        return list;
    }
}
