/*
 * Overlays a full-size WebPage on a translucent black background with a close button in the
 * top-end corner, all created by setWebUrl. Closing or calling destroy stops and tears down the
 * page and frees the cached button bitmap, and the close button also hides the layer.
 */
package com.symetor.jinyong.epubreader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symetor.jinyong.R;
import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

import java.lang.reflect.Method;

public class WebviewLayer extends FrameLayout {

	private WebPage webView;
	private Button closeBtn;
	private Handler handler = new Handler();
	private String filePath = "";
	private BitmapCache bitmapCache;

	public WebviewLayer(Context context) {
		super(context);
		// Clickable so touches on the overlay are consumed instead of reaching views beneath it.
		setClickable(true);
	}

	public void destroy() {
		setBackgroundColor(Color.TRANSPARENT);
		removeAllViews();

		if (webView != null) {

			webView.clearHistory();
			webView.stopLoading();
			// onPause is looked up and invoked by reflection; any failure is ignored and teardown
			// continues.
			try {
				Class class_WebView = Class.forName("android.webkit.WebView");
				Method pause = class_WebView.getMethod("onPause",
						new Class[] {});
				Object object_WebView = webView;
				pause.invoke(object_WebView, new Object[] {});
			} catch (Exception e) {
			}
			// Blanks the page before destroying it, and dropping the reference makes a later
			// destroy skip this block.
			webView.loadData("<html></html>", "text/html", "utf-8");
			webView.destroy();
			webView = null;
		}

		if (bitmapCache != null) {
			bitmapCache.destroy();
		}
	}

	public void setWebUrl(String path) {
		// Each call builds and adds a new page, button and cache, so it is meant for a fresh or
		// destroyed layer.
		addWebView();
		webView.loadUrl(path);
	}

	private void addWebView() {
		bitmapCache = new BitmapCache();

		this.setBackgroundColor(Color.parseColor("#a0000000"));
		webView = new WebPage(getContext());
		addView(webView);

		closeBtn = new Button(getContext());
		LayoutParams lp = new FrameLayout.LayoutParams(
				DeviceInfo.size(70), DeviceInfo.size(70),
				Gravity.END | Gravity.TOP);
		lp.setMargins(0, DeviceInfo.size(20), DeviceInfo.size(10), 0);
		// Added after the page so it is drawn above it; size and margins are scaled through
		// DeviceInfo.size.
		addView(closeBtn, lp);

		closeBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(
				getContext(), R.raw.btn_close)));
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				destroy();
				setVisibility(GONE);
			}
		});
		System.gc();
		System.gc();
		System.gc();
	}

	private void txtSetting(TextView txt, int size, int color) {
		txt.setTextColor(color);
		txt.setPadding(DeviceInfo.size(20), DeviceInfo.size(10),
				DeviceInfo.size(20), DeviceInfo.size(10));
		txt.setGravity(Gravity.CENTER);
		// The size goes straight to the Paint, so it is taken in pixels.
		txt.getPaint().setTextSize(size);
	}

}
