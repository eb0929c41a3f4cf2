/*
 * Opens a WebView with JavaScript enabled and loads the URL from the "path" extra. A plain
 * WebViewClient keeps followed links inside the view instead of handing them to a browser. The
 * back key leaves the activity only once the view has no earlier page to return to.
 */
package com.symetor.jinyong;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the server's web page at extra "path" (create account, support); back walks its pages. */
public class HtmlReader extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("path"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
