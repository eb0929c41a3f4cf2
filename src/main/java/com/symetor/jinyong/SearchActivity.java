/*
 * A full-screen search screen that stacks a top bar, a result list and a bottom bar in one column,
 * reading the version and list type from the launching intent. Text from the top bar goes to
 * startSearch. That method filters the JsonDatas book entries by keywords, adds each hit once as
 * "old" and once as "new", sorts them by price, and hands them to the list layer. onCreate runs
 * one empty search so the list starts full. Picking an entry opens BookTypeActivity with the book
 * id, a version flag and the list type.
 */
package com.symetor.jinyong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.jinyong.json.JsonDatas;
import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SearchActivity extends Activity {

    /**
     * Static so that the static startSearch can reach it; it holds the most recently created
     * instance.
     */
    private static Context context;

    private String versionType = "0";
    private String listType = "0";

    private LanguageString str;

    private FrameLayout bgLayer;
    private BitmapCache bitmapCache;
    private LinearLayout mainLayer;

    private FrameLayout centerMenu;
    private SearchTopBar searchTopBar;
    /**
     * Static for the same reason as context; startSearch fails if it runs before setupWidgets has
     * assigned this.
     */
    private static SearchListLayer searchListLayer;
    private BtmBar btmBar;

    private ProgressDialog progressBar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = this;

        // The dialog is built before init, because getInfo replaces its message with the localized
        // loading text.
        progressBar = new ProgressDialog(this);
        Window window = progressBar.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.9f;
        window.setAttributes(lp);
        progressBar.setMessage("Loading...");
        progressBar.setCanceledOnTouchOutside(false);

        init();
    }


    @Override
    public void onPause() {
        super.onPause();

        if(progressBar!=null) progressBar.dismiss();

    }

    @Override
    protected void onDestroy() {

        if(bitmapCache!=null) bitmapCache.destroy();
        if(searchTopBar!=null) searchTopBar.destroy();
        if(btmBar!=null) btmBar.destroy();

        super.onDestroy();
    }

    /**
     * The order matters. getInfo loads the language strings and DeviceInfo sizes that setupWidgets
     * uses. listener needs the bars that setupWidgets creates. startSearch needs the list layer.
     */
    private void init(){

        getInfo();

        setupWidgets();

        listener();

        startLoad();

        startSearch("");

    }

    private void getInfo(){

        str = new LanguageString();
        str.language(this);
        progressBar.setMessage(str.loading_txt);

        DeviceInfo.getDeviceSize(this);

        Bundle info = getIntent().getExtras();

        // If the intent has no extras, info is null and the NullPointerException is caught, so
        // both fields keep "0". A missing key instead makes getString return null.
        try {
            versionType = info.getString("version");
            listType = info.getString("list");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupWidgets(){

        bitmapCache = new BitmapCache();

        bgLayer = new FrameLayout(this);
        bgLayer.setKeepScreenOn(true);
        setContentView(bgLayer);

        mainLayer = new LinearLayout(this);
        mainLayer.setOrientation(LinearLayout.HORIZONTAL);
        // The horizontal layout holds a single column as wide as the screen.
        bgLayer.addView(mainLayer, new FrameLayout.LayoutParams(DeviceInfo.SCREEN_WIDTH, FrameLayout.LayoutParams.MATCH_PARENT));

        centerMenu = new FrameLayout(this);
        centerMenu.setBackgroundColor( Color.rgb(246, 239, 227) );
        mainLayer.addView(centerMenu, new LinearLayout.LayoutParams(DeviceInfo.SCREEN_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT));

        addToCenterLayer();

    }

    private void addToCenterLayer(){

        searchTopBar = new SearchTopBar(this);
        centerMenu.addView(searchTopBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceInfo.size(110), Gravity.TOP));

        FrameLayout.LayoutParams l2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
        // The list is inset 110 at the top and bottom so it clears the two 110-high bars.
        l2.setMargins(0, DeviceInfo.size(110), 0, DeviceInfo.size(110));
        searchListLayer = new SearchListLayer(this);
        centerMenu.addView(searchListLayer, l2);

        btmBar = new BtmBar(this);
        centerMenu.addView(btmBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceInfo.size(110), Gravity.BOTTOM));

    }

    private void textSetting(TextView txt, int size, int color){

        txt.setTextColor(color);
        txt.setPadding(0, 0, 0, 0);
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        txt.getPaint().setTextSize(DeviceInfo.size(size));

    }

    private void listener(){

        searchTopBar.setOnSearchTopBarListener(new SearchTopBar.OnSearchTopBarListener() {

            @Override
            public void onData(String data, String action) {

                if(action.equals("back")){
                    backEvent();
                }else if(action.equals("search")){
                    startSearch(data);
                }

            }
        });

        searchListLayer.setOnSearchListListener(new SearchListLayer.OnSearchListListener() {

            @Override
            public void onData(int index, String data, String action) {

                // "new_select" opens the book with version "1", and "old_select" opens it with
                // version "0".
                if(action.equals("new_select")){
                    goToCoverPage(data, "1", action);
                }else if(action.equals("old_select")){
                    goToCoverPage(data, "0", action);
                }

            }
        });
    }


    private void startLoad(){



    }


    /**
     * An empty key matches every entry, because any string contains "", which gives two rows per
     * book. An entry with no "keywords" value throws a NullPointerException on contains.
     */
    public static void startSearch(String key){

        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        ArrayList<HashMap<String, String>> oldList = new ArrayList(JsonDatas.getJinYungData(context));

        for(int i=0; i<oldList.size(); i++){

            HashMap<String, String> map = oldList.get(i);
            String keywords = map.get("keywords");

            if(keywords.contains(key)){

                // each match is listed once per version
                HashMap<String, String> mapV1 = new HashMap(map);
                mapV1.put("version", "old");
                list.add(mapV1);

                HashMap<String, String> mapV2 = new HashMap(map);
                mapV2.put("version", "new");
                list.add(mapV2);

            }

        }

        // sortList reorders this same list in place and then returns it.
        list = SearchActivity.sortList(list, "price_usd");

        searchListLayer.refreshLayer(list);

    }

    private void goToCoverPage(String book_id, String version, String version_select){

        Intent i = new Intent();

        i.setClass(this, BookTypeActivity.class);

        Bundle b = new Bundle();
        b.putString("bookid", book_id);
        b.putString("version", version);
        // The list type received in getInfo is forwarded unchanged to the next screen.
        b.putString("list", listType);
        i.putExtras(b);
        startActivity(i);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key follows the same path as the top bar's back button: the activity
        // finishes.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            backEvent();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void backEvent(){

            finish();

    }


    private void checkNetworkAlert() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(str.check_network_msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, str.ok_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();

    }


    // sorts in place by the numeric value of key, ascending
    private static ArrayList<HashMap<String, String>> sortList(ArrayList<HashMap<String, String>> list, final String key) {

        Collections.sort(list, new Comparator<HashMap<String, String>>() {

            @Override
            public int compare(HashMap<String, String> obj1, HashMap<String, String> obj2) {

                // For example, with price_usd "3.5" as obj1 and "1.0" as obj2, 1.0 compareTo 3.5
                // gives -1, and multiplying by -1 gives 1, so 3.5 sorts after 1.0. A missing or
                // non-numeric price makes Float.valueOf throw, which aborts the search.
                return Float.valueOf(obj2.get(key)).compareTo(Float.valueOf(obj1.get(key))) * -1;
            }

        });

        return list;

    }

}
