/*
 * Shows the detail page for one book and drives buying, downloading, patching, deleting and
 * opening it. getInfo reads the book id, edition and list type from the intent extras, then looks
 * up the book's data map. setupWidgets and addToCenterLayer build the whole full-screen layout in
 * code from those fields, so getInfo must run first and listener must run after the views exist.
 * The run button branches on login, purchase and download state. Download progress arrives through
 * the shared Values.bookDownload listener and is posted to the main-thread handler before any view
 * is touched.
 */
package com.symetor.jinyong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.symetor.jinyong.download.BookDownload;
import com.symetor.jinyong.download.PatchDownload;
import com.symetor.jinyong.json.JsonDatas;
import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.Values;
import com.cydenix.ereader.EPUBReader;
import com.cydenix.ereader.libs.EPUBReaderListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;

public class BookTypeActivity extends Activity {

    /**
     * Built when the activity is constructed on the main thread, so runnables posted to it from
     * the worker threads below run on the UI thread, where dialogs and views may be touched.
     */
    private Handler handler = new Handler();

    /* View */
    public Context context;

    TextView lownload_msg;
    TextView lownload_data_size;
    /**
     * Shows download progress on a 0–100 scale; bookInfoLayer, the download listener, the restore
     * logic in listener() and the delete dialog all set it.
     */
    ProgressBar progressBar;

    /* -------------- Layout --------------- */
    private FrameLayout bgLayer;
    private LinearLayout mainLayer;




    /* --------------- Layout ------------------- */
    private FrameLayout centerMenu;
    private TypeTopBar typeTopBar;




    private PopupLayer popupLayer;
    private BtmBar btmBar;
    /**
     * Zero-based index into the twelve-entry cover arrays, taken from the data map's "bookid"
     * minus one; for example "3" gives 2.
     */
    private int position = 0;
    private String bookid = "";
    /**
     * Only "0" selects v1 in getInfo and coverLayer; any other value is treated as v2.
     */
    private String versionType = "0";    // 0:v1, 1:v2
    private String listType = "0";
    /**
     * Base name of this book's cached files under the external cache dir: "<name>.epub" and the
     * hidden folder ".<name>". It is position for v1 and position+12 for v2, so both editions of
     * one book get distinct files (position 2 gives "2" or "14").
     */
    private String encryptPath = "";

    private String price_usd = "";
    private String price_rmb = "";

    private TextView titleTxt;
    private TextView priceTxt1;
    private TextView priceTxt2;
    private TextView priceTxt3;
    private TextView priceTxt4;
    private Button introBtn;
    private Button runBtn;
    private Button settingBtn;
    Button buyAllBtn;//购买书籍

    /**
     * Display title with its %%type%% marker already replaced by the edition label in getInfo.
     */
    private String titleList;
    private HashMap<String,String> dataList;
    //通过此参数去配置下载路径
    private String download_code;

    /**
     * Shared by the run and buy-all click handlers and handed to PaymentActivity as extras; keys
     * stay in it between clicks because it is never cleared.
     */
    Bundle bundle = new Bundle();
    LinearLayout linLayout;

    private BitmapCache bitmapCache;
    private Integer[] titleResList = {
            R.string.book_title_txt1, R.string.book_title_txt2, R.string.book_title_txt3,
            R.string.book_title_txt4, R.string.book_title_txt5, R.string.book_title_txt6,
            R.string.book_title_txt7, R.string.book_title_txt8, R.string.book_title_txt9,
            R.string.book_title_txt10,R.string.book_title_txt11,R.string.book_title_txt12,
    };
    /**
     * Both cover arrays hold twelve entries indexed by position, so position must be 0..11 or
     * coverLayer throws ArrayIndexOutOfBoundsException.
     */
    private Integer[] coverOldGroupResList = {
            R.raw.android_cover_01, R.raw.android_cover_02, R.raw.android_cover_03,
            R.raw.android_cover_04, R.raw.android_cover_05, R.raw.android_cover_06,
            R.raw.android_cover_07, R.raw.android_cover_08, R.raw.android_cover_09,
            R.raw.android_cover_10, R.raw.android_cover_11, R.raw.android_cover_12,
    };
    private Integer[] coverNewGroupResList = {
            R.raw.android_cover_new_01, R.raw.android_cover_new_02, R.raw.android_cover_new_03,
            R.raw.android_cover_new_04, R.raw.android_cover_new_05, R.raw.android_cover_new_06,
            R.raw.android_cover_new_07, R.raw.android_cover_new_08, R.raw.android_cover_new_09,
            R.raw.android_cover_new_10, R.raw.android_cover_new_11, R.raw.android_cover_new_12,
    };

    /**
     * Either "v1" or "v2"; it prefixes download_code and picks the +12 offset in goToReader.
     */
    String version = "v1";




/* ---------------------------------------------------------------- *\
 *
\* ---------------------------------------------------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, and setContentView only happens
        // later inside setupWidgets, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

        // Kept so inner listeners and dialogs can reach the activity as a Context.
        context = BookTypeActivity.this;
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Tears down the two bars and detaches this page from the shared downloader, so download
        // events stop calling into a destroyed activity's views.
        super.onDestroy();

        if(typeTopBar != null){
            typeTopBar.destroy();
        }
        if(btmBar != null){
            btmBar.destroy();
        }
        // Values.bookDownload outlives the activity, so the listener set in listener() has to be
        // removed here.
        if(Values.bookDownload.getOnBookDownloadListener() != null){
            Values.bookDownload.setOnBookDownloadListener(null);
        }
    }










    /* ---------------------------------------------------------------- *\
     * Private Methods
    \* ---------------------------------------------------------------- */
    private void init() {
        // getInfo fills the fields that the layout reads, and listener attaches to buttons created
        // by setupWidgets, so these calls must keep this order.
        getInfo();
        setupWidgets();
        listener();
        startLoad();
    }

    private void startLoad() {
    }

    private void getInfo(){
        // Runs before setupWidgets, which sizes everything with DeviceInfo.SCREEN_WIDTH and
        // DeviceInfo.size.
        DeviceInfo.getDeviceSize(this);

        Bundle bundle = getIntent().getExtras();
        // Any failure here, such as missing extras, a null data map or a non-numeric "bookid", is
        // only logged, and the fields keep their defaults (position 0, versionType "0", empty
        // ids).
        try {
            bookid = bundle.getString("bookid");
            versionType = bundle.getString("version");
            listType = bundle.getString("list");

            dataList  = JsonDatas.getBookData(this , bookid , versionType);
            // Turns the one-based book id from the data into the zero-based index used for covers
            // and file names.
            position = Integer.parseInt(dataList.get("bookid")) - 1;
            titleList = dataList.get("title");
            price_usd = dataList.get("price_usd");
            price_rmb = dataList.get("price_rmb");

            // Example: bookid "5" in the data with versionType "1" gives position 4, version "v2"
            // and encryptPath "16".
            if (versionType.equals("0")) {
                version = "v1";
                titleList = titleList.replace("%%type%%", getString(R.string.book_v1));
                encryptPath = Integer.valueOf(position) + "";
            }else{
                version = "v2";
                titleList = titleList.replace("%%type%%", getString(R.string.book_v2));
                encryptPath = Integer.valueOf(position + 12) + "";
            }
            // Concatenated key such as "v1" + "5" = "v15"; it filters download events and names
            // the patch record in preferences.
            download_code = version + bookid;

        } catch (Exception e) {
            Log.d("debug_pmt", "getInfo: Fail - " + e.getMessage());
            e.printStackTrace();
        }


    }

    private void setupWidgets(){
        bitmapCache = new BitmapCache();

        bgLayer = new FrameLayout(this);
        // Keeps the screen awake while this page is visible, for example during a long download.
        bgLayer.setKeepScreenOn(true);
        setContentView(bgLayer);

        mainLayer = new LinearLayout(this);
        mainLayer.setOrientation(LinearLayout.HORIZONTAL);
        // The row is fixed to the screen width that DeviceInfo measured, not to the parent's
        // width.
        bgLayer.addView(mainLayer, new FrameLayout.LayoutParams(DeviceInfo.SCREEN_WIDTH, FrameLayout.LayoutParams.MATCH_PARENT));

        centerMenu = new FrameLayout(this);
        centerMenu.setBackgroundColor(Color.rgb(246,239,227));
        LinearLayout.LayoutParams centerMenuParams = new LinearLayout.LayoutParams(DeviceInfo.SCREEN_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayer.addView(centerMenu,centerMenuParams);

        linLayout = new LinearLayout(this);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        addToCenterLayer();



    }

    /**
     * Stacks the sections inside one FrameLayout using top margins in scaled design units: top bar
     * 0–110, cover 110–760, progress bar at 750, info area from 790 with height SCREEN_HEIGHT
     * minus 900, and bottom bar pinned to the bottom.
     */
    private void addToCenterLayer() {
        typeTopBar = new TypeTopBar(this,position);

        // Created before bookInfoLayer runs, because bookInfoLayer sets it to 100 when the epub
        // already exists.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);

        FrameLayout.LayoutParams typeTopParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,DeviceInfo.size(110),Gravity.TOP);
        centerMenu.addView(typeTopBar,typeTopParams);

        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,DeviceInfo.size(650),Gravity.TOP);
        coverParams.setMargins(0,DeviceInfo.size(110),0,0);
        // coverLayer reads versionType and position, so getInfo must already have set them.
        centerMenu.addView(coverLayer(), coverParams);


        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,DeviceInfo.size(30),Gravity.TOP);
        progressParams.setMargins(0, DeviceInfo.size(750), 0, 0);
        centerMenu.addView(progressBar, progressParams);


        FrameLayout.LayoutParams introParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,DeviceInfo.SCREEN_HEIGHT - DeviceInfo.size(900),Gravity.TOP);
        introParams.setMargins(DeviceInfo.size(40), DeviceInfo.size(790), 0, 0);
        centerMenu.addView(bookInfoLayer() , introParams);


        btmBar = new BtmBar(this);
        FrameLayout.LayoutParams btmBarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,DeviceInfo.size(110),Gravity.BOTTOM);
        centerMenu.addView(btmBar, btmBarParams);

    }

    /**
     * Builds the cover panel: a tinted frame whose image is the raw cover chosen by edition
     * (versionType "0" uses the old set, anything else the new set) and by position.
     */
    private FrameLayout coverLayer(){

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.parseColor("#E3DDCC"));

        ImageView coverImg = new ImageView(this);
        frameLayout.addView(coverImg, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,Gravity.TOP));
        if (versionType.equals("0")) {
            coverImg.setBackground(new BitmapDrawable(this.getResources(),bitmapCache.getBitmapFromRaw(this,coverOldGroupResList[position])));
        }else{
            coverImg.setBackground(new BitmapDrawable(this.getResources(),bitmapCache.getBitmapFromRaw(this,coverNewGroupResList[position])));
        }

        return frameLayout;
    }

    /**
     * Keeps at most one popup on bgLayer; an existing one is destroyed and removed before a fresh
     * "info" popup is built. Being added last to the FrameLayout, the popup draws above mainLayer.
     */
    private void showInfoLayer(int position){
        if(popupLayer == null){
            popupLayer = new PopupLayer(this,position,"info");
        }
        else{
            popupLayer.destroy();
            bgLayer.removeView(popupLayer);
            popupLayer = null;
            popupLayer = new PopupLayer(this,position,"info");
        }
        bgLayer.addView(popupLayer);
    }

    /**
     * Builds the scrolling info column: title, a price row ending with the detail button, a row
     * with the run and delete buttons, and the buy-all button. Sizes start as design units passed
     * through DeviceInfo.size and are all scaled by 0.6 on wide screens. It also picks each
     * button's image and the progress value from the purchase flag and whether the epub file
     * exists.
     */
    private ScrollView bookInfoLayer() {





        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout bkLayout = new LinearLayout(this);
        bkLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(bkLayout);






        LinearLayout priceLayout2 = new LinearLayout(this);
        priceLayout2.setOrientation(LinearLayout.HORIZONTAL);






        LinearLayout priceLayout = new LinearLayout(this);
        priceLayout.setGravity(Gravity.BOTTOM);
        priceLayout.setOrientation(LinearLayout.HORIZONTAL);







        // Wraps the detail button so it can sit at the end of the price row.
        LinearLayout introLayout = new LinearLayout(this);
        introLayout.setOrientation(LinearLayout.HORIZONTAL);



        RelativeLayout bntLayout = new RelativeLayout(this);
        bntLayout.setGravity(Gravity.CENTER);



        titleTxt = new TextView(this);
        priceTxt1 = new TextView(this);
        priceTxt2 = new TextView(this);

        priceTxt3 = new TextView(this);
        priceTxt4 = new TextView(this);

        introBtn = new Button(this);
        runBtn = new Button(this);
        settingBtn = new Button(this);
        buyAllBtn = new Button(this);//购买书籍
        lownload_msg = new TextView(this);
        lownload_data_size = new TextView(this);


        LinearLayout.LayoutParams titleParams;
        LinearLayout.LayoutParams text1Params;
        LinearLayout.LayoutParams text2Params;
        LinearLayout.LayoutParams text3Params;
        LinearLayout.LayoutParams text4Params;
        LinearLayout.LayoutParams introBtnParams;
        LinearLayout.LayoutParams runBtnParams;
        LinearLayout.LayoutParams settingBtnParams;
        LinearLayout.LayoutParams buyAllBtnParams;

        int titleSize = 50 ;
        int titleNumVal = 82 ;		// title height
        int introNumVal = 40 ;		// top / left margin

        int priceSize = 30 ;		// price size
        int priceNumVal = 90 ;		// price row height
        int purchaseNumVal = 30 ;	// purchase
        int startNumVal = 220 ;		// intro btn width
        int readNumVal = 506 ;		// read btn width
        int imgNumVal = 82 ;		// intro btn height
        int imgSizeNum = 128 ;		// read / delete btn height
        int buyAllSizeNumWidth = 608 ;		// buy All btn img px
        int buyAllSizeNumHeight = 94 ;		// buy All btn img px
        int buyAllNumTop = 20 ;		// buy All marginTop img px
        int deleteSizeNum = 192 ;		// delete btn img px
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // Uses the current display size, so the ratio below follows the orientation the page was
        // created in.
        display.getSize(point);

        int width = point.x;
        int height = point.y;

        Log.d("debug_pmt", "bookInfoLayer: " + width + " - " + height);

        // shrink everything on wide screens
        float num = (float) height / width;
        // A height/width ratio below 1.3 counts as wide. For example, 1080x1920 gives 1.78 and
        // keeps the base sizes, while 1920x1080 gives 0.56, so titleSize 50 becomes 30 and
        // readNumVal 506 becomes 303 (truncated by the int cast).
        if(num < 1.3f) {
            titleSize = (int) (titleSize * 0.6f);
            titleNumVal = (int) (titleNumVal * 0.6f);
            priceSize = (int) (priceSize * 0.6f);
            priceNumVal = (int) (priceNumVal * 0.6f);
            startNumVal = (int) (startNumVal * 0.6f);
            readNumVal = (int) (readNumVal * 0.6f);
            buyAllSizeNumWidth = (int) (buyAllSizeNumWidth * 0.6f);
            buyAllSizeNumHeight = (int) (buyAllSizeNumHeight * 0.6f);
            buyAllNumTop =  (int) (buyAllNumTop * 0.6f);
            imgNumVal = (int) (imgNumVal * 0.6f);
            imgSizeNum = (int) (imgSizeNum * 0.6f);
            introNumVal = (int) (introNumVal * 0.6f);
            purchaseNumVal = (int) (purchaseNumVal * 0.6f);
            deleteSizeNum = (int) (deleteSizeNum * 0.6f);
        }


        // TitleTxt
        textSetting(titleTxt, DeviceInfo.size(titleSize),Color.parseColor("#462E19"));
        titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceInfo.size(titleNumVal));
        titleParams.setMargins(0, DeviceInfo.size(introNumVal), 0, 0);

        // PriceTxt
        LinearLayout.LayoutParams priceLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceInfo.size(priceNumVal));
        priceLayoutParams.setMargins(0, DeviceInfo.size(purchaseNumVal), 0, 0);


        // priceTxt1/priceTxt2 form the USD label and amount for "cht"; priceTxt3/priceTxt4 form
        // the RMB pair for every other language. Labels use priceSize and amounts use the larger
        // titleSize.
        textSetting(priceTxt1,DeviceInfo.size(priceSize),Color.parseColor("#462E19"));
        text1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textSetting(priceTxt2,DeviceInfo.size(titleSize),Color.parseColor("#FC830D"));
        text2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);


        textSetting(priceTxt3,DeviceInfo.size(priceSize),Color.parseColor("#462E19"));
        text3Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textSetting(priceTxt4,DeviceInfo.size(titleSize),Color.parseColor("#FC830D"));
        text4Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);


        //read
        int imgWidth = readNumVal;
        int startWidth = startNumVal;
        int imgHeight = imgNumVal;

        // The detail button is startNumVal wide and imgNumVal tall, with a left gap of
        // purchaseNumVal after the price texts.
        introBtnParams = new LinearLayout.LayoutParams(DeviceInfo.size(startWidth), DeviceInfo.size(imgHeight));
        introBtnParams.setMargins(DeviceInfo.size(purchaseNumVal), DeviceInfo.size(0), 0, 0);

        // imgHeight is reused as the height of the run/delete row, which is taller than the detail
        // button.
        imgHeight = imgSizeNum ;
        runBtnParams = new LinearLayout.LayoutParams(DeviceInfo.size(imgWidth), DeviceInfo.size(imgHeight));

        // The delete button sits introNumVal to the right of the run button.
        settingBtnParams = new LinearLayout.LayoutParams(DeviceInfo.size(deleteSizeNum), DeviceInfo.size(imgHeight));
        settingBtnParams.setMargins(DeviceInfo.size(introNumVal), 0, 0, 0);

        buyAllBtnParams = new LinearLayout.LayoutParams(DeviceInfo.size(buyAllSizeNumWidth), DeviceInfo.size(buyAllSizeNumHeight));
        buyAllBtnParams.setMargins(0, DeviceInfo.size(buyAllNumTop), 0, 0);

        LinearLayout runBtnLayout = new LinearLayout(this);
        // The row is exactly as tall as its buttons, with introNumVal of space above it.
        LinearLayout.LayoutParams runBtnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.size(imgSizeNum));
        runBtnLayoutParams.setMargins(0,DeviceInfo.size(introNumVal),0,0);


        runBtnLayout.setOrientation(LinearLayout.HORIZONTAL);


        runBtnLayout.addView(runBtn, runBtnParams);
        runBtnLayout.addView(settingBtn, settingBtnParams);

        // add View
        bkLayout.addView(titleTxt, titleParams);

        bkLayout.addView(priceLayout,priceLayoutParams);

        bkLayout.addView(runBtnLayout, runBtnLayoutParams);
        bkLayout.addView(buyAllBtn,buyAllBtnParams);

        // Overrides the bottom-start gravity that textSetting applied, centring the price texts in
        // their full-height slots.
        priceTxt1.setGravity(Gravity.CENTER);
        priceTxt2.setGravity(Gravity.CENTER);

        priceTxt3.setGravity(Gravity.CENTER);
        priceTxt4.setGravity(Gravity.CENTER);

        // settingBtn shows the delete image and opens confirmDeleteAlert when clicked.
        settingBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(this,R.raw.btn_delete_dl)));

        // The price is added only for unbought books; when the book is bought the detail button is
        // alone in the row, so its left margin is dropped.
        if(!dataList.get("is_bought").equals("1")) {
            if (Values.language.equals("cht")) {
                priceLayout.addView(priceTxt1, text1Params);
                priceLayout.addView(priceTxt2, text2Params);
            }else{
                priceLayout.addView(priceTxt3, text3Params);
                priceLayout.addView(priceTxt4, text4Params);
            }
        }else{
            introBtnParams.setMargins(0, 0, 0, 0);
        }


        introLayout.addView(introBtn, introBtnParams);

        // Added after any price texts, so the detail button always comes last in the price row.
        priceLayout.addView(introLayout);

        // setText
        titleTxt.setText(titleList);
        if (Values.language.equals("cht")) {
            priceTxt1.setText(getString(R.string.price_usd_str));
            priceTxt2.setText(" $" + dataList.get("price_usd"));
        }else{
            priceTxt3.setText(getString(R.string.price_rmb_str));
            priceTxt4.setText(" ¥" + dataList.get("price_rmb"));
        }


        // setBackground
        introBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(this, R.raw.btn_detail)));
        buyAllBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(this, R.raw.btn_buy_all)));

        // Bought books hide buy-all. The run button shows read plus delete and full progress when
        // "<cache>/<encryptPath>.epub" exists, and download otherwise. Unbought books show buy and
        // no delete button.
        if(dataList.get("is_bought").equals("1")){
            buyAllBtn.setVisibility(View.GONE);
            // Example: encryptPath "14" checks "<external cache dir>/14.epub".
            String book_url = getExternalCacheDir() + "/" + encryptPath;
            File dist2 = new File(book_url + ".epub");
            if(dist2.exists()){
                progressBar.setProgress(100);
                runBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(this, R.raw.btn_read)));
                settingBtn.setVisibility(View.VISIBLE);
            }else{
                runBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(this, R.raw.btn_download)));
                settingBtn.setVisibility(View.GONE);
            }
        } else{
            runBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(this, R.raw.btn_buy)));
            settingBtn.setVisibility(View.GONE);
        }

        return scrollView;
    }

    /**
     * Sets the size on the TextPaint, which takes raw pixels, so the value from DeviceInfo.size is
     * not rescaled as sp the way TextView.setTextSize would rescale it. It also makes the text
     * bold and bottom-start aligned with no padding.
     */
    private void textSetting(TextView txt , int size , int color){
        int textSize = size;
        txt.setTextColor(color);
        txt.setPadding(0,0,0,0);
        txt.setGravity(Gravity.START | Gravity.BOTTOM);
        TextPaint textPaint = txt.getPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }







    /**
     * On a worker thread, fetches this book's entry from the server list for the current language,
     * splits its file and patch lists, and hands them with encryptPath, the password and
     * download_code to the shared downloader. Any exception, such as a network failure or a
     * missing "file" key, is posted back as a network alert, because dialogs must be shown on the
     * main thread.
     */
    private void startDownload() {

        new Thread(){
            @Override
            public void run() {
                try {
                    HashMap<String,String> coverData = JsonDatas.getCoverData("https://store.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language, bookid);
                    String filePath = coverData.get("file");
                    // Lists are CRLF-separated, so "a.zip\r\nb.zip" yields two entries.
                    String[] files = filePath.split("\r\n");

                    String enc_pass = coverData.get("password");

                    String[] patch = null;
                    // An absent or empty patch field leaves patch as null, so the downloader
                    // receives no patch list.
                    if(coverData.get("patch") !=null
                            && !coverData.get("patch").equals("")) {
                        patch = coverData.get("patch").split("\r\n");
                    }

                    Values.bookDownload.startDownload(BookTypeActivity.this, files, patch, encryptPath, enc_pass , download_code);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkNetworkAlert();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Reuses the same downloader with a null main file list, so only the given patch files are
     * fetched; failures are only printed and show no alert.
     */
    private void startDownloadPatch(final String[] files ,  String enc_pass) {

        new Thread(){
            @Override
            public void run() {
                try {
                    Values.bookDownload.startDownload(BookTypeActivity.this, null, files, encryptPath, enc_pass , download_code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Asks before a full download; only the positive button starts it, and the negative button
     * just closes the dialog.
     */
    private void confirmDownloadAlert(){

        AlertDialog alertDialog = new AlertDialog.Builder(BookTypeActivity.this).create();
        alertDialog.setMessage(getString(R.string.confirm_download_txt));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
        alertDialog.show();
    }

    /**
     * Same confirmation for pending patches; the file list and password are final so the click
     * handler can capture them.
     */
    private void confirmDownloadPatchAlert(final String[] files ,  final String enc_pass){

        AlertDialog alertDialog = new AlertDialog.Builder(BookTypeActivity.this).create();
        alertDialog.setMessage(getString(R.string.patch_download_txt));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            startDownloadPatch(files , enc_pass);
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
        alertDialog.show();
    }

    private static PatchDownload patchDownload;

    /**
     * On confirmation, removes both cached forms of the book (hidden folder and epub), clears the
     * applied-patch record, and resets the run button, delete button and progress to the
     * not-downloaded state.
     */
    private void confirmDeleteAlert(){

        AlertDialog alertDialog = new AlertDialog.Builder(BookTypeActivity.this).create();
        alertDialog.setMessage(getString(R.string.delete_txt));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        DeleteRecursive(new File(getExternalCacheDir() + "/." + encryptPath));
                        DeleteRecursive(new File(getExternalCacheDir() + "/" + encryptPath + ".epub"));
                        // "patch_" + version + bookid is the same key as "patch_" + download_code
                        // read by the run button, so the next download starts with no applied
                        // patches on record.
                        JsonPref.setStringArrayPref(context, "patch_" + version + bookid , new ArrayList<String>());
                        runBtn.setBackground(new BitmapDrawable(BookTypeActivity.this.getResources(), bitmapCache.getBitmapFromRaw(context,R.raw.btn_download)));
                        settingBtn.setVisibility(View.GONE);
                        progressBar.setProgress(0);

                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
        alertDialog.show();
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete does not remove a
     * directory that still has entries.
     */
    private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    private void listener() {

        introBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the info popup for the current book.
                showInfoLayer(position);
            }
        });

        typeTopBar.setOnTypeTopBarListener(new TypeTopBar.OnTypeTopBarListener() {
            @Override
            public void onData(String str, String param) {
                // Only the "back" parameter from the top bar is handled; any other value is
                // ignored.
                if(param.equals("back")) {
                    backEvent();
                }
            }
        });


        runBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login is checked first; every other branch assumes a logged-in user.
                if (!Values.isLogined) {
                    alertLogin();
                } else {

                    // If getInfo failed to load data, the click does nothing.
                    if (dataList == null){

                    }
                    else {
                        if (dataList.get("is_bought").equals("1")) {

                            // A book counts as downloaded only when both the hidden folder and the
                            // epub exist, which is stricter than the epub-only check in
                            // bookInfoLayer.
                            final String book_url = getExternalCacheDir() + "/" + encryptPath;
                            String book_dir = getExternalCacheDir() + "/." + encryptPath;

                            /* check book download */
                            File dist1 = new File(book_dir);
                            File dist2 = new File(book_url + ".epub");
                            boolean exists = dist1.exists() && dist2.exists();

                            if (exists) {
                                // The patch check asks the server, so it runs off the main thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // Without a network the patch check is skipped and the
                                        // reader opens from the cached files.
                                        if(DeviceInfo.checkNetwork(context)) {
                                            HashMap<String,String> coverData = JsonDatas.getCoverData("https://store.example/jmbookstore/connecter/filelist_jy.php?lang=" + Values.language, bookid);
                                            String filePath =coverData.get("file");

                                            final String enc_pass = coverData.get("password");

                                            String[] patch = null;
                                            if(coverData.get("patch") !=null
                                                    && !coverData.get("patch").equals("")) {
                                                patch = coverData.get("patch").split("\r\n");
                                            }

                                            /*
                                                check patch file
                                             */
                                            if(patch != null) {
                                                // pList holds base names of patches already applied.
                                                // A listed patch is new when its base name is not in
                                                // that list and the entry is not blank; for example
                                                // "dir/p1.zip" is compared as "p1".
                                                ArrayList<String> pList = JsonPref.getStringArrayPref(context, "patch_" + download_code);
                                                ArrayList<String> newList = new ArrayList<String>();

                                                for (int i = 0; i < patch.length; i++) {
                                                    boolean f = pList.contains(FilenameUtils.getBaseName(patch[i]));
                                                    if(!f && !patch[i].equals("")) {
                                                        newList.add(patch[i]);
                                                    }
                                                }

                                                // If any patch is new, the user is asked to download
                                                // it and the reader is not opened on this click. If
                                                // the network dropped since the first check, the
                                                // method returns with no dialog at all.
                                                if (newList.size() > 0) {
                                                    if(DeviceInfo.checkNetwork(context)) {
                                                        final String[] files = newList.toArray(new String[newList.size()]);
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                confirmDownloadPatchAlert(files, enc_pass);
                                                            }
                                                        });
                                                    }

                                                    return;
                                                }

                                            }

                                        }

                                        // Reached when there is no network or no new patch; the
                                        // reader must be started from the main thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                goToReader(book_url, encryptPath);
                                            }
                                        });
                                    }
                                }.start();

                            } else {
                                // Not downloaded yet: with a network the user confirms the
                                // download, otherwise a network alert is shown.
                                if(DeviceInfo.checkNetwork(context)) {
                                    confirmDownloadAlert();
                                }
                                else{
                                    checkNetworkAlert();
                                }

                            }
                        } else {
                            // Unbought book: passes its details to PaymentActivity, with
                            // book_position one-based (position 2 gives "2" + 1 = "3").
                            bundle.putString("bookid", bookid);
                            bundle.putString("book_position", (position + 1) + "");
                            bundle.putString("title", dataList.get("title"));
                            bundle.putString("version", versionType);
                            bundle.putString("list", listType);
                            bundle.putString("price_usd", price_usd);
                            bundle.putString("price_rmb", price_rmb );

                            gotoPaymentPage();
                        }
                    }
                }
            }
        });
        buyAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Values.isLogined) {
                    alertLogin();
                } else{
                    // getBook13 fills JsonDatas.book_id13, which the next lines read for the
                    // bundle's title and prices.
                    JsonDatas.getBook13(context,versionType);
                    bundle.putString("bookid", bookid);
                    // The bundle always targets entry 13, with book_ver one-based from versionType
                    // ("0" gives "1").
                    bundle.putString("book_position", "13");
                    bundle.putString("book_ver", (Integer.parseInt(versionType)+1)+"");
                    bundle.putString("title", JsonDatas.book_id13.get("title"));
                    bundle.putString("version", versionType);
                    bundle.putString("list", listType);
                    bundle.putString("price_usd", JsonDatas.book_id13.get("price_usd"));
                    bundle.putString("price_rmb", JsonDatas.book_id13.get("price_rmb"));
                    gotoPaymentPage();
                }


            }
        });

        // Replaces whatever listener the shared downloader held, so only the most recently created
        // page receives events. Every UI change is posted to the handler so it runs on the main
        // thread.
        Values.bookDownload.setOnBookDownloadListener(new BookDownload.OnBookDownloadListener() {
            @Override
            public void onData(final String name,final  String msg,String download_code,String param) {

                // The outer field is named explicitly because the download_code parameter shadows
                // it; events for other books are ignored.
                if(BookTypeActivity.this.download_code.equals(download_code)) {
                    if (param.equals("start")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {


                                // While a download runs, the run button shows the busy image and
                                // ignores taps, and delete stays hidden.
                                runBtn.setBackground(new BitmapDrawable(BookTypeActivity.this.getResources(),bitmapCache.getBitmapFromRaw(BookTypeActivity.this,R.raw.btn_downloading)));
                                settingBtn.setVisibility(View.GONE);
                                progressBar.setProgress(0);
                                runBtn.setClickable(false);

                            }
                        });
                    } else if (param.equals("progress")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // For "progress" events the percentage arrives as a numeric string
                                // in the name argument, matching the bar's maximum of 100.
                                progressBar.setProgress(Integer.parseInt(name));

                                runBtn.setBackground(new BitmapDrawable(BookTypeActivity.this.getResources(),bitmapCache.getBitmapFromRaw(BookTypeActivity.this,R.raw.btn_downloading)));
                                settingBtn.setVisibility(View.GONE);
                                runBtn.setClickable(false);

                            }
                        });
                    } else if (param.equals("end")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // On "end" the book can be opened: read image, delete shown,
                                // progress full, button clickable again.
                                runBtn.setClickable(true);
                                runBtn.setBackground(new BitmapDrawable(BookTypeActivity.this.getResources(),bitmapCache.getBitmapFromRaw(BookTypeActivity.this,R.raw.btn_read)));
                                settingBtn.setVisibility(View.VISIBLE);
                                progressBar.setProgress(100);

                            }
                        });
                    }else if(param.equals("timeout")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On "timeout" the stored download state for this code is reset
                                // and the page returns to the not-downloaded look; the read image
                                // set first is immediately replaced by the download image below.
                                runBtn.setClickable(true);
                                runBtn.setBackground(new BitmapDrawable(BookTypeActivity.this.getResources(),bitmapCache.getBitmapFromRaw(BookTypeActivity.this,R.raw.btn_read)));
                                progressBar.setProgress(0);

                                checkNetworkAlert();
                                BookDownload.setDownload(BookTypeActivity.this.download_code);

                                runBtn.setClickable(true);
                                runBtn.setBackground(new BitmapDrawable(BookTypeActivity.this.getResources(),bitmapCache.getBitmapFromRaw(BookTypeActivity.this.context,R.raw.btn_download)));
                                settingBtn.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            }
        });

        // Restores the view when the page is reopened while the downloader holds state for this
        // code. 9999 shows the network alert and resets that state; -1 and 1000 keep the look
        // bookInfoLayer built; any other value is shown as a progress percentage with the button
        // locked.
        int downloading = BookDownload.getDownload(download_code);

        if (downloading == 9999) {

            checkNetworkAlert();
            BookDownload.setDownload(download_code);

            runBtn.setClickable(true);
            runBtn.setBackground(new BitmapDrawable(BookTypeActivity.this.getResources(),
                    bitmapCache.getBitmapFromRaw(this, R.raw.btn_download)));
            settingBtn.setVisibility(View.GONE);
            progressBar.setProgress(0);

        } else if (downloading == -1) {


        } else if (downloading == 1000) {


        } else {
            progressBar.setProgress(downloading);
            runBtn.setBackground(new BitmapDrawable(BookTypeActivity.this.getResources(),bitmapCache.getBitmapFromRaw(BookTypeActivity.this,R.raw.btn_downloading)));
            settingBtn.setVisibility(View.GONE);

            runBtn.setClickable(false);
        }



        // The delete button always asks first via confirmDeleteAlert.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteAlert();
            }
        });
    }

    /**
     * Shows a login prompt whose OK label follows the language: "cht", then "chs", with any other
     * value using the English label. Confirming opens LoginActivity and finishes this page, so it
     * is not left on the back stack.
     */
    public void alertLogin(){

        String logined = "";

        if (Values.language.equals("cht")) {
            logined = context.getString(R.string.tc_ok);
        } else if (Values.language.equals("chs")) {
            logined = context.getString(R.string.sc_ok);
        } else {
            logined = context.getString(R.string.en_ok);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(BookTypeActivity.this.getString(R.string.please_login));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, logined,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(BookTypeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here and routed to backEvent, the same path the top bar's back uses.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            backEvent();
            return true;
        }
        else{
            return super.onKeyDown(keyCode,event);
        }
    }


    /**
     * Opens the cached epub in the EPUB reader. A numeric save id for the book comes from the
     * "save_id" preference list, which holds "index,bookNumber" entries. An existing entry gives
     * its one-based position; otherwise a new entry is appended and the new list size is used.
     */
    private void goToReader(String book_url, String encryptPath){

        int position = this.position;
        // Uses the same +12 offset as encryptPath, so book_num matches the cached file number.
        if(version.equals("v1")){
            position = this.position;
        }
        else if(version.equals("v2")){
            position = this.position + 12;
        }

        String book_num = position + "";
        ArrayList<String> list = JsonPref.getStringArrayPref(this, "save_id");
        boolean save = false;
        // Example: list ["0,3","1,14"] with book_num "14" matches at i = 1, giving save_id 2.
        // Setting i to the list size ends the loop at the first match.
        for (int i = 0; i < list.size(); i++) {
            String [] temp = list.get(i).split(",");
            if (temp[1].equals(book_num)) {
                book_num = ( i + 1 ) + "";
                i = list.size();
                save = true;
            }
        }
        long save_id;
        // Example: book_num "5" is not found, so "2,5" is appended, the stored list now has 3
        // entries, and save_id is 3.
        if(save == false)   {
            ArrayList<String> new_list = new ArrayList<String>(list);
            new_list.add(new_list.size() + "," + book_num);

            JsonPref.setStringArrayPref(this, "save_id", new_list);
            save_id = JsonPref.getStringArrayPref(this, "save_id").size();

        }else{
            save_id = Long.parseLong(book_num);
        }

        /*
         字符处理
         */
        String book_title = dataList.get("title");
        // dataList still holds the raw title, so the edition marker is replaced again here, with
        // "1" meaning v2 and anything else v1.
        if(versionType.equals("1")) {
            book_title = book_title.replace("%%type%%", getString(R.string.book_v2));
        } else {
            book_title = book_title.replace("%%type%%", getString(R.string.book_v1));
        }


        // license key setting
        String license_key =getResources().getString(R.string.license_key);


        Log.d("debug_pmt", "goToReader: license key loaded");

        // Configuration handed to the reader: decryption entries, the license key, a font range of
        // 12–36, 30-unit page gaps, the epub's full path, the display title and save_id as the
        // book id.
        final HashMap<String, String> info = new HashMap<String, String>();

        info.put( "aes_key" , "AES_KEY_PLACEHOLDER_000000000000");	// 32 bytes
        info.put( "aes_iv" ,  "1234567890123456"	);	// 16 bytes
        info.put( "license_key", license_key );
        info.put( "max_font_size", "36" );
        info.put( "min_font_size", "12" );
        info.put( "left_gap", "30" );
        info.put( "right_gap", "30" );
        info.put( "top_gap", "30" );
        info.put( "bottom_gap", "30" );
        info.put( "target_file" , book_url + ".epub");	// full path of the epub file
        Log.d("debug_johnny","pathepub" + book_url+".epub");

        info.put( "is_free_of_full_version", "YES" );
        info.put( "book_title", book_title );	// reader top title
        info.put( "book_id", "" + save_id);
        info.put( "fullPageBgColor", "#555555" );	// full page background

        info.put( "enable_webview_back", "NO" );
        info.put( "use_cache", "YES" );
        info.put( "unzip_dynamic", "NO" );
        Log.d("debug_pmt", "goToReader: EPUBReader");

        // Every reader callback is empty, so reader events such as close or progress updates do
        // not reach this page.
        EPUBReader.initActivity( new EPUBReaderListener() {
            @Override
            public void unzipEpubFinished(String bookId) {
            }

            @Override
            public void tryViewBookComment(String bookId) {
            }

            @Override
            public void tryDownloadBook(String bookId) {
            }

            @Override
            public void tryReadTotalBook(String bookId) {
            }

            @Override
            public void closeBook(String bookId) {
            }

            @Override
            public void tryOpenRecommendPage(String bookId) {
            }

            @Override
            public void tryReadLastPage(String bookId) {
            }

            @Override
            public void tryShareBook(String bookId, String bookName, String bookUrl) {
            }

            @Override
            public void tryViewBookDetail(String bookId) {
            }

            @Override
            public void tryUpdateProgressOfBook(String bookId, HashMap<String, String> update_parameters) {
            }

			@Override
			public void tryDownloadFont(ArrayList<String> fontList, String bookId) {
				
			}
        }, this ,info );



        Log.d("debug_pmt", "goToReader: EPUBReader 2");
    }

    /**
     * Starts payment with the shared bundle and finishes this page, so returning from payment does
     * not come back here.
     */
    private void gotoPaymentPage(){
        Intent intent = new Intent();
        intent.setClass(this,PaymentActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    private void backEvent(){
        finish();
    }

    /**
     * Shows a plain network error message with an OK button that only closes it; callers on worker
     * threads post to the handler before calling this.
     */
    private void checkNetworkAlert(){

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.check_network_msg));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }

    // unzip a zip stream into the given folder
    public static void unzip(InputStream is, String zipFile) throws IOException {
        // Extracts every entry of a zip stream under the target folder, creating folders as needed
        // and overwriting existing files. A trailing "/" is added so "dir" + "a.txt" forms
        // "dir/a.txt". Errors are logged and not rethrown, so callers never see the declared
        // IOException.
        try {
            byte data[] = new byte[1024*256];
            if (!zipFile.endsWith("/")) {
                zipFile += "/";
            }
            File fiel = new File(zipFile);//create folder if is not exist
            if(!fiel.isDirectory()){
                fiel.mkdirs();
            }

            BufferedInputStream bis = new BufferedInputStream(is, 1024*256);
            ZipInputStream theZipFile = new ZipInputStream(bis);

            try {	//read zip file
                ZipEntry entry = null;
                while ( (entry = theZipFile.getNextEntry()) != null) {
                    String fullName = zipFile + entry.getName();
                    // Example: with target "/x/", an entry named "../y" resolves to "/y", which
                    // does not start with "/x/", so it is skipped.
                    File tempFile = new File(fullName);
                    // skip entries that would land outside the target folder
                    if (!tempFile.getCanonicalPath().startsWith(fiel.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {//if folder?
                        if(!tempFile.isDirectory()){//create folder if is not exist
                            tempFile.mkdirs();
                        }
                    } else {
                        // Parent folders are created first because zips may list a file before its
                        // folder entry, or without one at all.
                        File parent = tempFile.getParentFile();//get parent folder
                        if(parent != null && (!parent.isDirectory())){
                            parent.mkdirs(); //create parent folder
                        }

                        //create temp file
                        tempFile = new File(fullName);
                        FileOutputStream fos = new FileOutputStream(tempFile, false);//overwrite mode
                        BufferedOutputStream dest = new BufferedOutputStream(fos, 1024*256);//wrap output stream
                        try {
                            int count;
                            // read returns -1 at the end of the current entry, not at the end of
                            // the whole archive.
                            while ((count = theZipFile.read(data, 0, 1024*256)) != -1) {//read to buff
                                dest.write(data, 0, count);//write to file
                            }
                            theZipFile.closeEntry();
                        } finally {
                            // Flushes and closes the output even when reading fails partway, so
                            // the file handle is never left open.
                            dest.flush();
                            dest.close();
                        }
                    }
                }
            }finally{
                // Closing the zip stream also closes the buffered stream and the caller's input
                // stream beneath it.
                theZipFile.close();

            }
        } catch (Exception e) {
            Log.d("debug_pmt", "BookTypeActivity unzip: " + e.getMessage());
        }
    }

}
