/*
 * Loads the dictionary page for the word in the "dict" extra into a WebView and can let back step
 * through the pages visited there.
 */
package com.cydenix.ereader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydenix.ereader.libs.FBReaderIntents;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** The dictionary's page for the word of extra "dict". */
public class WebViewActivity extends Activity {
    /**
     * The word is URL-encoded and appended to this address.
     */
    static final String DICTIONARY = "https://dict.example/lookup?q=";
    private WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myWebView = new WebView(this);
        // With a WebViewClient set, links open inside this view instead of in another app.
        myWebView.setWebViewClient(new WebViewClient());
        setContentView(myWebView);
        try {
            myWebView.loadUrl(DICTIONARY + URLEncoder.encode(getIntent().getStringExtra("dict"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            finish();
        }
    }

    /** With enable_webview_back YES, back goes through the pages opened from the first one. */
    @Override
    public void onBackPressed() {
        // Only exactly "YES" enables this, and only while there is a page to go back to.
        if ("YES".equals(FBReaderIntents.extraOpts.get("enable_webview_back")) && myWebView.canGoBack())
            myWebView.goBack();
        else
            super.onBackPressed();
    }
}
