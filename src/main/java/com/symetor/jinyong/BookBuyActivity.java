/*
 * Shows a store page in a WebView for buying a book or magazine, then goes back to IndexActivity.
 * onCreate waits two seconds before init, which reads the screen size, starts a background fetch
 * of the store account, reads the intent extras, sets up the WebView and loads the page. For BOOK
 * the URL is loaded directly; otherwise the page is downloaded on a worker thread, passed through
 * Encrypt.xor, given a viewport meta tag, saved to a file, and that file is loaded. The fetched
 * account fills User_Id and User_Password, which both the process-wide Authenticator and the
 * WebView's HTTP auth callback give only to STORE_HOST. A tap on a cover link sends a "qr" extra
 * to IndexActivity.
 */
package com.symetor.jinyong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.symetor.jinyong.other.Encrypt;
import com.symetor.jinyong.other.InstallationIdentifier;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Values;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

public class BookBuyActivity extends Activity {
	ImageButton buy_book_btn_back;
	/**
	 * type_id and cover_id both receive the "reader_id" extra; book_type chooses the "booktype_"
	 * or "cover_" prefix in gotoMainActivity.
	 */
	String type_id = "", book_url = "", book_type = "";
	/**
	 * Screen-size suffix for the saved page's file name, so each screen size gets its own file.
	 */
	String dw_dh = "";
	/**
	 * Query suffix appended to book_url; it starts with "&", so it follows whatever query book_url
	 * already carries.
	 */
	String hwid = "";
	/**
	 * Filled by getStoreAccount on a worker thread; stays empty if the fetch fails or the reply
	 * has fewer than four fields.
	 */
	String User_Id = "";
	String User_Password = "";
	String cover_id = "";

	WebView buy_book_content_web;

	Context context;

	ProgressDialog progressBar;

	/**
	 * Created with the activity on the main thread, so posts from worker threads run there and may
	 * touch views.
	 */
	Handler handler = new Handler();
	// The store's host, which gives the store's account and asks for it.
	static final String STORE_HOST = "shop.example";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jinyung_buy_book);
		context = this;
		Values.context = BookBuyActivity.this;

		// For these two seconds field() has not run, so the WebView and progressBar fields are
		// still null.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 2000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first start as well, before init, so the store account is fetched again on each
		// resume and dw_dh and hwid are rebuilt.
		getScreenSize();
	}

	/******************************************** -- 初始化 -- *****************************************/

	public void init() {
		getScreenSize();
		getMagData();
		field();
		// run() needs hwid, book_url and Values.main_type, so it must follow getScreenSize and
		// getMagData.
		run();
	}

	/******************************************** -- 解析度 -- *****************************************/

	public void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Values.screen_height = dm.heightPixels;
		Values.screen_width = dm.widthPixels;

		// The store's account is fetched from the server, which the main thread may not wait for.
		new Thread() {
			public void run() {
				getStoreAccount();
			}
		}.start();
		// Example: a 1080 by 1920 screen gives "_devicewidth1080_deviceheight1920".
		dw_dh = "_devicewidth" + Values.screen_width + "_deviceheight"
				+ Values.screen_height;
		hwid = "&xlogin=" + Load.readTextFromFile(Values.DATA_PATH + "/xlogin.ddp")
				+ "&" + deviceId() + "&deviceWidth=" + Values.screen_width 
				+ "&deviceHeight=" + Values.screen_height;
	}

	public String deviceId() {
		return "hid=" + InstallationIdentifier.id(BookBuyActivity.this);
	}

	/******************************************** -- 接收參數 -- *****************************************/

	public void getMagData() {
		// The intent must carry extras with "reader_id", "reader_type", "main_type" and "url"; a
		// missing bundle or main_type throws here.
		Bundle bundle = this.getIntent().getExtras();

		type_id = bundle.getString("reader_id");
		cover_id = type_id;
		book_type = bundle.getString("reader_type");

		String main_type = bundle.getString("main_type");
		// Any value other than exactly "BOOK" is treated as a magazine.
		if (main_type.equals("BOOK"))
			Values.main_type = "BOOK";
		else
			Values.main_type = "MAGAZINE";

		book_url = bundle.getString("url");
	}

	/******************************************** -- Field -- *****************************************/

	public void field() {

		buy_book_content_web = (WebView) findViewById(R.id.buy_book_content_web);

		buy_book_content_web.getSettings().setJavaScriptEnabled(true);
		buy_book_content_web.getSettings().setSupportZoom(false);

		// Densities other than low, medium and high keep the WebView's default zoom.
		switch (context.getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			buy_book_content_web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			buy_book_content_web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case DisplayMetrics.DENSITY_HIGH:
			buy_book_content_web.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		}

		buy_book_content_web.getSettings().setAllowFileAccessFromFileURLs(false);
		buy_book_content_web.getSettings().setAllowUniversalAccessFromFileURLs(false);

		// The magazine store page is shown from a saved file.
		buy_book_content_web.getSettings().setAllowFileAccess(true);
		buy_book_content_web.setScrollbarFadingEnabled(true);
		buy_book_content_web.getSettings().setJavaScriptEnabled(true);
		buy_book_content_web.getSettings().setAppCacheEnabled(false);
		buy_book_content_web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		buy_book_content_web.setWebViewClient(myWebClient);
		buy_book_content_web.setWebChromeClient(myWebChromeClient);
		// runJavaScript declares no methods, so "myjs" gives the page nothing to call.
		buy_book_content_web.addJavascriptInterface(new runJavaScript(), "myjs");

		buy_book_btn_back = (ImageButton) findViewById(R.id.buy_book_btn_back);
		buy_book_btn_back.setOnClickListener(goClosePage);

		// One dialog is shared by the page-load callbacks and gotoMainActivity.
		progressBar = new ProgressDialog(this);
		progressBar.setMessage("Loading");
	}

	/*
	 * JavaScript interface exposed to the page as "myjs"
	 */
	final class runJavaScript {
	}

	/******************************************** -- 跳到主頁 -- ******************************************/

	public void gotoMainActivity() {
		progressBar.show();
		final Thread MoreThread = new Thread() {
			public void run() {
				try {
					// About 200 ms pass on the worker thread before the switch is posted to the
					// main thread.
					sleep(100);
					sleep(100);
					handler.post(new Runnable() {
						public void run() {
							progressBar.cancel();

							String qr = "";
							// Example: cover_id "12" with book_type "booktype" gives
							// "booktype_12"; any other type gives "cover_12".
							if (book_type.equals("booktype")) {
								qr = "booktype_" + cover_id;
							} else {
								qr = "cover_" + cover_id;
							}

							Intent intent = new Intent();
							intent.setClass(BookBuyActivity.this, IndexActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("qr", qr);
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishing keeps this page off the back stack.
							finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		MoreThread.start();
	}

	/******************************************** -- 執行 -- *********************************************/

	public void run() {

		if (Values.main_type.equals("BOOK")) {
			buy_book_content_web.loadUrl(book_url + hwid);
		} else {
			// The page is fetched off the main thread, then shown from the file it is saved in.
			new Thread() {
				public void run() {
					// decryptData blocks this worker; the post below runs after it returns,
					// whether or not the file was written.
					decryptData(book_url + hwid);
					handler.post(new Runnable() {
						public void run() {
							// Must match the name decryptData passes to saveHtml, or the WebView
							// loads a different file.
							File file = new File(Values.DATA_PATH + "/" + Encrypt.getMD5("BookStore")
									+ dw_dh);
							if (file.exists()) {

							}
							buy_book_content_web.loadUrl("file://" + Values.DATA_PATH + "/"
									+ Encrypt.getMD5("BookStore") + dw_dh);
						}
					});
				}
			}.start();
		}
	}

	public void decryptData(String url_item_list) {
		try {
			String result = "";
			URL url_1 = new URL(url_item_list);
			URLConnection conn_1 = url_1.openConnection();
			conn_1.connect();
			InputStream is_1 = url_1.openStream();
			ByteArrayOutputStream baos_1 = new ByteArrayOutputStream();
			// Reads one byte at a time until read() returns -1 at end of stream.
			int ch_1 = is_1.read();
			while (ch_1 > -1) {
				baos_1.write(ch_1);
				ch_1 = is_1.read();
			}
			baos_1.flush();
			byte[] bytes = baos_1.toByteArray();
			result = Encrypt.xor(bytes);
			is_1.close();
			
			try {
				// The viewport tag is added only when the page lacks that density setting, and
				// replace puts it after every literal "<head>".
				if (!result.contains("target-densitydpi=device-dpi"))
					result = result
						.replace("<head>","<head>\n <meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" />");					
			} catch (Exception e) {
				e.printStackTrace();
			}				
			
			// Any exception above ends the method before this save, so an earlier file with this
			// name stays in place.
			saveHtml(result, Values.DATA_PATH + "/"
					+ Encrypt.getMD5("BookStore") + dw_dh);
		} catch (Exception e) {
		}
	}
	
	public void saveHtml(String html, String name) {
		String content = "" + html;

		try {
			FileOutputStream out = new FileOutputStream(name);
			// getBytes uses the platform default charset.
			out.write(content.getBytes());
			out.close();
		} catch (IOException e) {
		}
	}

	/******************************************** -- 取得認證 -- *****************************************/

	public void getStoreAccount() {
		try {
			String result = "";
			URL url_1 = new URL("https://" + STORE_HOST + "/android/jmbookstore/index.php?job=resc");
			URLConnection conn_1 = url_1.openConnection();
			conn_1.connect();
			InputStream is_1 = url_1.openStream();
			ByteArrayOutputStream baos_1 = new ByteArrayOutputStream();
			int ch_1 = is_1.read();
			while (ch_1 > -1) {
				baos_1.write(ch_1);
				ch_1 = is_1.read();
			}
			baos_1.flush();

			byte[] bytes = baos_1.toByteArray();
			is_1.close();
			result = Encrypt.xor(bytes);
			// The decoded reply is split on "%%"; with "a%%b%%id%%pw", fields 2 and 3 give the id
			// "id" and password "pw".
			String[] code = result.split("%%");
			if (code.length > 3) {
				User_Id = code[2];
				User_Password = code[3];
			}
			// Runs even when the reply had too few fields, passing the previous values, which
			// start empty.
			SetAuth(User_Id, User_Password);
		} catch (Exception e) {
		}
	}
	
	public void SetAuth(final String userId, final String userPw) {
		// Replaces the default for every URLConnection in the process; each call overrides the
		// last.
		Authenticator.setDefault(new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				// Host names must match exactly, so any other host gets null and no credentials.
				if (!STORE_HOST.equals(getRequestingHost()))
					return null;
				return new PasswordAuthentication(userId, userPw.toCharArray());
			}
		});
	}

	/******************************************** -- Listeners -- ********************************************/

	public View.OnClickListener goClosePage = new View.OnClickListener() {
		public void onClick(final View v) {
			Intent intent = new Intent();
			intent.setClass(BookBuyActivity.this, IndexActivity.class);
			startActivity(intent);
			finish();
			// Unlike gotoMainActivity, this sends no extras and also sets Values.is_loop.
			Values.is_loop = true;
		}
	};

	WebViewClient myWebClient = new WebViewClient() {
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Shown on every navigation; for links that load normally, onPageFinished cancels it.
			progressBar.show();
			if (url.contains("job=comic_cover")
					|| url.contains("job=mag_cover")
					|| url.contains("job=book_cover")) {
				progressBar.cancel();
				// gotoMainActivity shows the dialog again and cancels it itself once the switch is
				// posted.
				gotoMainActivity();
				progressBar.cancel();
				// Returning true stops the WebView from loading the cover link.
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.cancel();
			// Passing true clears disk files as well as memory after each page.
			view.clearCache(true);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

		}
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm){

			// The store's account is given to the store alone.
			if (STORE_HOST.equals(host))
				handler.proceed(User_Id,User_Password);
			else
				handler.cancel();
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		    // A page with a certificate error does not load.
		    handler.cancel();
		}
	};

	WebChromeClient myWebChromeClient = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Not cancelable, so the page's alert returns only after OK; returning true tells the
			// WebView the app shows the dialog.
			AlertDialog alertBox = new AlertDialog.Builder(context).create();
			alertBox.setMessage(message);
			alertBox.setButton(AlertDialog.BUTTON_POSITIVE,"OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			alertBox.setCancelable(false);
			alertBox.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Same as onJsAlert, but Cancel reports false to the page's confirm().
			AlertDialog alertBox = new AlertDialog.Builder(context).create();
			alertBox.setMessage(message);
			alertBox.setButton(AlertDialog.BUTTON_POSITIVE,"OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							result.confirm();
						}
					});
			alertBox.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
			alertBox.setCancelable(false);
			alertBox.show();
			return true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Same as the back button, except Values.is_loop is left unchanged.
			Intent intent = new Intent();
			intent.setClass(BookBuyActivity.this, IndexActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
}
