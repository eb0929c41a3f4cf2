/*
 * Shows a modal overlay that dims the screen and draws a cream panel holding a title image, a
 * WebView that loads a bundled HTML page, and a close button. The constructor's type and pos pick
 * the content. "about" indexes the five-entry title and page arrays; any other type indexes the
 * twelve-entry book-info arrays. The same index is used for both the title and the page, so they
 * stay matched. The views are created first and only then is the page loaded. Closing only hides
 * the layer, so destroy() must still be called to free the WebView and the bitmap cache.
 */
package com.symetor.jinyong;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

public class PopupLayer extends FrameLayout {

    private Handler handler = new Handler();

    private FrameLayout bgLayer;
    private BitmapCache bitmapCache;
    private WebView webView;

    private ImageView closeBtn;
    private ImageView topTitle;

    private String jsonpath = "";

    private String type = "about";
    private int pos = 0;

    /**
     * Parallel to urlRes: entry i of each array belongs to the same about page, so pos must be 0
     * to 4 when type is "about".
     */
    private Integer[] titleRes = new Integer[]{
            R.raw.android_title_product,
            R.raw.android_title_jin,
            R.raw.android_title_ming,
            R.raw.android_title_handheld,
            R.raw.android_title_zhangyue
    };

    /**
     * Parallel to infoUrlRes. For any type other than "about", pos must be 0 to 11; a larger value
     * throws ArrayIndexOutOfBoundsException when setupWidgets sets the title.
     */
    private Integer[] infoTitleRes = new Integer[]{
            R.raw.android_book_info_title_01,
            R.raw.android_book_info_title_02,
            R.raw.android_book_info_title_03,
            R.raw.android_book_info_title_04,
            R.raw.android_book_info_title_05,
            R.raw.android_book_info_title_06,
            R.raw.android_book_info_title_07,
            R.raw.android_book_info_title_08,
            R.raw.android_book_info_title_09,
            R.raw.android_book_info_title_10,
            R.raw.android_book_info_title_11,
            R.raw.android_book_info_title_12
    };

    private String[] urlRes = new String[]{
            "file:///android_res/raw/ipad_about_product.html",
            "file:///android_res/raw/ipad_about_jin.html",
            "file:///android_res/raw/ipad_about_ming2.html",
            "file:///android_res/raw/ipad_about_handheld.html",
            "file:///android_res/raw/ipad_about_zhangyue.html"
    };

    private String[] infoUrlRes = new String[]{
            "file:///android_res/raw/ipad_book_info_01.html",
            "file:///android_res/raw/ipad_book_info_02.html",
            "file:///android_res/raw/ipad_book_info_03.html",
            "file:///android_res/raw/ipad_book_info_04.html",
            "file:///android_res/raw/ipad_book_info_05.html",
            "file:///android_res/raw/ipad_book_info_06.html",
            "file:///android_res/raw/ipad_book_info_07.html",
            "file:///android_res/raw/ipad_book_info_08.html",
            "file:///android_res/raw/ipad_book_info_09.html",
            "file:///android_res/raw/ipad_book_info_10.html",
            "file:///android_res/raw/ipad_book_info_11.html",
            "file:///android_res/raw/ipad_book_info_12.html"
    };




    /**
     * init must run before startList, because the WebView that startList loads into is created
     * inside setupWidgets.
     */
    public PopupLayer(Context context, int pos, String type) {
        super(context);

        this.pos = pos;
        this.type = type;


        init();

        startList();

    }

    /**
     * Children are removed before the WebView is destroyed, so it is already detached from the
     * hierarchy at that point; the bitmap cache is released last.
     */
    public void destroy(){

        removeAllViews();
        setBackground(null);
        if(webView != null){
            webView.destroy();
        }

        if(bitmapCache!=null){
            bitmapCache.destroy();
        }

    }

    private void init(){

        setupWidgets();

    }

    private void setupWidgets(){

        // The translucent backdrop is clickable, and its touch listener returns true, so it
        // consumes every touch and nothing underneath the overlay reacts while it is shown.
        setBackgroundColor(Color.parseColor("#90000000"));
        setClickable(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        bitmapCache = new BitmapCache();

        bgLayer = new FrameLayout(getContext());
        bgLayer.setBackgroundColor( Color.parseColor("#f5f1e0") );
        bgLayer.setClickable(true);
        // The panel consumes its own touches as well, so taps on empty panel space stop here and
        // never reach the backdrop.
        bgLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        LayoutParams l1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        // The panel fills the layer minus 50 on each side and 100 at the top and bottom.
        l1.setMargins(DeviceInfo.size(50), DeviceInfo.size(100), DeviceInfo.size(50), DeviceInfo.size(100));
        addView(bgLayer, l1);

        topTitle = new ImageView(getContext());
        if(type.equals("about")){
            topTitle.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), titleRes[pos].intValue())));
        }else{
            topTitle.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), infoTitleRes[pos].intValue())));
        }
        // The title band is 104 high and sits 50 below the panel top, so it spans 50 to 154 inside
        // the panel. The WebView's top margin of 152 places it at the end of that band.
        LayoutParams l2 = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.size(104), Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        l2.setMargins(DeviceInfo.size(50), DeviceInfo.size(50), DeviceInfo.size(50), 0);
        bgLayer.addView(topTitle, l2);

        webView = new WebView(getContext());
        // This grey does not last, because webSetting, which runs next, replaces it with a
        // transparent background.
        webView.setBackgroundColor( Color.parseColor("#919191") );
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webSetting();

        LayoutParams l3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        l3.setMargins(DeviceInfo.size(0), DeviceInfo.size(152), DeviceInfo.size(0), DeviceInfo.size(50));
        bgLayer.addView(webView, l3);

        closeBtn = new ImageView(getContext());
        closeBtn.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), R.raw.btn_close)));

        // The close button is added to the outer layer, not to the panel. It is 80 square, 58 from
        // the top and 25 from the end, so it covers 58 to 138 vertically and 25 to 105 from the
        // end. That makes it straddle the panel's top edge at 100 and its end edge at 50.
        LayoutParams l4 = new LayoutParams(DeviceInfo.size(80), DeviceInfo.size(80), Gravity.END|Gravity.TOP);
        l4.setMargins(0, DeviceInfo.size(58), DeviceInfo.size(25), 0);
        addView(closeBtn, l4);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // This only hides the layer; the WebView and the bitmaps stay alive until
                // destroy() is called.
                setVisibility(View.GONE);

            }
        });

    }


    /**
     * Uses the same type test and the same pos as the title in setupWidgets, which keeps the page
     * paired with its title image.
     */
    private void startList(){

        if(type.equals("about")){
            webView.loadUrl(urlRes[pos]);
        }else{
            webView.loadUrl(infoUrlRes[pos]);
        }

    }

    private void webSetting(){

        webView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript and file access are switched off, so pages render as static HTML.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.requestFocus();
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // myWebClient is already non-null here, because instance field initializers run before the
        // constructor body calls init().
        webView.setWebViewClient(myWebClient);

    }

    private void setTxt(TextView txt, int size){

        txt.setTextColor(Color.WHITE);
        txt.setPadding(DeviceInfo.size(30), 0, 0, 0);
        Paint txtPaint = txt.getPaint();
        txtPaint.setTextSize(size);
        txtPaint.setColor(Color.WHITE);

    }



    /**
     * The first three overrides are empty. Only navigation routing, error-page replacement and SSL
     * handling change the default behaviour.
     */
    private WebViewClient myWebClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {


        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {



        }

        @Override
        public void onPageFinished(WebView view, String url) {



        }

        // Every navigation comes through here. mailto and tel links are handed to another app, and
        // any other URL loads in this same view. Returning true stops the WebView from handling
        // the navigation itself. If no app accepts the intent, the link does nothing.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            Uri request_url = request.getUrl();

            try {
                if(request_url.toString().startsWith("mailto:")){
                    Intent intent = new Intent(Intent.ACTION_SENDTO, request_url);
                    view.getContext().startActivity(intent);
                }else if(request_url.toString().startsWith("tel:")){
                    Intent it = new Intent(Intent.ACTION_DIAL,request_url);
                    view.getContext().startActivity(it);
                }else{
                    view.loadUrl(request_url.toString());
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // After a load error, the view shows an empty HTML document in place of the failed
            // page.
            view.loadData("<html></html>", "text/html", "utl-8");

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Cancelling makes the WebView stop loading any page whose certificate fails, instead
            // of proceeding.
            handler.cancel();

        }
    };


}
