/*
 * Shows the user's bookmarks, one per book, and opens the chosen book in the EPUB reader at that
 * bookmark. onCreate prepares a progress dialog and calls init, which reads screen size and intent
 * extras, builds a top bar, list layer and bottom bar, wires their listeners, then loads bookmarks
 * from the books database. startLoad keeps bookmarks with style id 0, reduces them to one per
 * book, sorts newest first and hands them to BookmarkListLayer. A list tap reaches goToReader,
 * which builds the reader's settings map and starts the reader activity.
 */
package com.symetor.jinyong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;
import com.cydenix.ereader.EPUBReader;
import com.cydenix.ereader.libs.EPUBReaderListener;
import com.cydenix.ereader.libs.SQLiteBooksDatabase;
import com.cydenix.ereader.pf.Bookmark;
import com.cydenix.ereader.pf.BookmarkQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BookmarkActivity extends Activity {

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper.
     */
    private Handler handler = new Handler();
    private ProgressDialog progressBar;
    private LanguageString str;
    /**
     * Defaults kept when the launching intent carries no extras.
     */
    private String versionType = "0";
    private String listType = "0";
    private BitmapCache bitmapCache;

    private FrameLayout bgLayer;
    private LinearLayout mainLayer;
    private FrameLayout centerMenu;
    private BookmarkTopBar bookmarkTopBar;
    private BookmarkListLayer bookmarkListLayer;
    private BtmBar btmBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The dialog is 90% opaque and cannot be dismissed by touching outside it; onPause
        // dismisses it so it does not outlive the visible activity.
        progressBar = new ProgressDialog(this);
        Window window = progressBar.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.alpha = 0.9f;
        window.setAttributes(wl);
        progressBar.setMessage("Loading...");
        progressBar.setCanceledOnTouchOutside(false);

        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressBar != null) {progressBar.dismiss();}
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the cached bitmaps and bar resources are freed while
        // the views still exist.
        if (bitmapCache != null) {bitmapCache.destroy();}
        if (bookmarkTopBar != null) {bookmarkTopBar.destroy();}
        if (btmBar != null) {btmBar.destroy();}
        super.onDestroy();
    }

    /**
     * Order matters: getInfo fills DeviceInfo sizes that setupWidgets uses for layout, and
     * listener and startLoad need the bars and list layer that setupWidgets creates.
     */
    private void init() {
        getInfo();
        setupWidgets();
        listener();
        startLoad();
    }

    private void getInfo() {
        str = new LanguageString();
        str.language(this);
        progressBar.setMessage(str.loading_txt);
        DeviceInfo.getDeviceSize(this);
        Bundle extras = getIntent().getExtras();
        // With no extras, getExtras returns null and the resulting exception is caught, leaving
        // both fields at "0".
        try {
            versionType = extras.getString("version");
            listType = extras.getString("list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoad() {
        SQLiteBooksDatabase db =SQLiteBooksDatabase.Instance(this);

        List<Bookmark> bookmarks = db.loadBookmarks(new BookmarkQuery(100000));
        ArrayList<Bookmark> arrayList = new ArrayList<>();
        arrayList.addAll(bookmarks);

        ArrayList<Long> list1 = new ArrayList<>();
        HashMap<Long, Bookmark> hashMap = new HashMap<>();

        // Only bookmarks with style id 0 are kept; when a book has several, each put overwrites
        // the last, so the map holds the last one in load order.
        for (int i=0; i<arrayList.size(); i++){
            if (arrayList.get(i).getStyleId()==0){
                list1.add(arrayList.get(i).getBookId());
                hashMap.put(arrayList.get(i).getBookId(), arrayList.get(i));
            }
        }

        // The HashSet drops repeated book ids. For example, style-0 bookmarks A and B for book 3
        // and C for book 5 give list1 [3, 3, 5], the map 3 to B and 5 to C, and mA holding B and
        // C.
        ArrayList<Long> mList = new ArrayList<>(new HashSet<>(list1));
        ArrayList<Bookmark> mA = new ArrayList<>();
        for (int i=0; i< mList.size(); i++){
            mA.add(hashMap.get(mList.get(i)));
        }

        // The set loses any order, so the list is sorted by creation date with b2 compared to b1,
        // which puts the newest bookmark first.
        Collections.sort(mA, new Comparator<Bookmark>() {  //按照時間排序
            @Override
            public int compare(Bookmark b1, Bookmark b2) {
                return b2.getDate(Bookmark.DateType.Creation).compareTo(b1.getDate(Bookmark.DateType.Creation));
            }
        });
        bookmarkListLayer.refreshLayer(mA);
    }

    private void setupWidgets() {
        bitmapCache = new BitmapCache();
        bgLayer = new FrameLayout(this);
        bgLayer.setKeepScreenOn(true);
        setContentView(bgLayer);

        mainLayer = new LinearLayout(this);
        mainLayer.setOrientation(LinearLayout.HORIZONTAL);
        // Both the horizontal container and the centre panel are given the full screen width
        // measured in getInfo.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DeviceInfo.SCREEN_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
        bgLayer.addView(mainLayer, lp);

        centerMenu = new FrameLayout(this);
        centerMenu.setBackgroundColor(Color.rgb(246,239,227));
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(DeviceInfo.SCREEN_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayer.addView(centerMenu, l);
        addToCenterLayer();
    }

    /**
     * Top and bottom bars are each 110 units tall, and the list's 110-unit top and bottom margins
     * make it fill exactly the space between them.
     */
    private void addToCenterLayer() {
        bookmarkTopBar = new BookmarkTopBar(this);
        FrameLayout.LayoutParams lpC0 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceInfo.size(110), Gravity.TOP);
        centerMenu.addView(bookmarkTopBar, lpC0);
        FrameLayout.LayoutParams lpC1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
        lpC1.setMargins(0, DeviceInfo.size(110), 0, DeviceInfo.size(110));
        bookmarkListLayer = new BookmarkListLayer(this);

        centerMenu.addView(bookmarkListLayer, lpC1);
        btmBar = new BtmBar(this);
        FrameLayout.LayoutParams lpC2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceInfo.size(110), Gravity.BOTTOM);
        centerMenu.addView(btmBar, lpC2);
    }

    /**
     * Centres the text and sets its size as raw pixels on the Paint, scaled through
     * DeviceInfo.size.
     */
    private void textSetting(TextView txt, int fontSizeIndex, int color) {
        txt.setTextColor(color);
        txt.setPadding(0, 0, 0, 0);
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        Paint p = txt.getPaint();
        p.setTextSize(DeviceInfo.size(fontSizeIndex));
    }

    private void listener() {
        bookmarkTopBar.setOnBookmarkTopBarListener(new BookmarkTopBar.OnBookmarkTopBarListener() {
            @Override
            public void onData(String type, String content) {
                if (content.equals("back")) {
                    backEvent();
                }
            }
        });
        bookmarkListLayer.setOnBookmarkListListener(new BookmarkListLayer.OnBookmarkListListener() {
            @Override
            public void onData(Bookmark bookmark, Integer bookName) {
                goToReader(bookmark,bookName);
            }
        });
    }

    /**
     * The back key is consumed here and finishes the activity, the same as the top bar's back
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToReader(Bookmark bookmark, Integer bookName) {
        // The book is expected as an .epub named after the numeric book name in the external cache
        // directory; for example, bookName 7 gives "<external cache dir>/7.epub".
        String bookSrc = getExternalCacheDir()+"/"+bookName;
        String license = getResources().getString(R.string.license_key);

        Log.d("debug_pmt", "goToReader");

        // Settings for the reader, all passed as strings: decryption parameters, the license from
        // resources, font size limits, page margins of 30, the target file and the bookmark's
        // title and id.
        HashMap hashMap=new HashMap();
        hashMap.put("aes_key", "YOUR_AES_KEY"); // AES 256 key
        hashMap.put("aes_iv", "1234567890123456"); // AES IV
        hashMap.put("license_key", license);
        hashMap.put("max_font_size", "36");
        hashMap.put("min_font_size", "12");
        hashMap.put("left_gap", "30");
        hashMap.put("right_gap", "30");
        hashMap.put("top_gap", "30");
        hashMap.put("bottom_gap", "30");
        hashMap.put("target_file", bookSrc + ".epub");
        hashMap.put("is_free_of_full_version", "YES");
        hashMap.put("book_title", bookmark.getBookTitle()+"");
        hashMap.put("book_id", bookmark.getBookId()+"");  //bookid

        // Starts the reader with this activity as context, the settings map and the bookmark; the
        // listener's callbacks all leave this activity unchanged.
        EPUBReader.initActivity(new EPUBReaderListener() {
            @Override
            public void tryReadLastPage(String s) {

            }
            @Override
            public void unzipEpubFinished(String s) {

            }
            @Override
            public void tryDownloadFont(ArrayList<String> fonts, String BookID) {
            }
            @Override
            public void tryReadTotalBook(String BookID) {

            }
            @Override
            public void tryViewBookComment(String BookID) {

            }
            @Override
            public void tryOpenRecommendPage(String BookID) {

            }
            @Override
            public void tryViewBookDetail(String BookID) {

            }
            @Override
            public void tryShareBook(String BookName, String BookID, String BookPicPath) {

            }
            @Override
            public void tryDownloadBook(String BookID) {

            }
            @Override
            public void tryUpdateProgressOfBook(String BookID, HashMap<String, String> book_info) {
            }
            @Override
            public void closeBook(String BookID) {

            }
        }, this, hashMap, bookmark);
    }

    /**
     * Only closes this activity; the previous activity in the back stack is shown again.
     */
    private void backEvent() {
        finish();
    }

    /**
     * Shows the localized network message with a single OK button that only closes the dialog.
     */
    private void checkNetworkAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(BookmarkActivity.this).create();
        alertDialog.setMessage(str.check_network_msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, str.ok_txt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }
}
