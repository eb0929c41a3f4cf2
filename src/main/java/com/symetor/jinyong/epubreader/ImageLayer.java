package com.symetor.jinyong.epubreader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symetor.jinyong.R;
import com.symetor.jinyong.imagezoom.ImageViewTouch;
import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.widgets.SliderView;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLayer extends FrameLayout {
	private WebView webView;
	/**
	 * Created on the thread that builds the view, so its posts run there. It delays the slider
	 * start and hands decoded bitmaps back to the view thread.
	 */
	private Handler handler = new Handler();
	private MediaPlayer player;
	private int curPage = 0;
	private Button closeBtn;
	private TextView captionTxt;
	/**
	 * filePath goes to startSlider as its first argument; subFilePath is prefixed to every entry
	 * path.
	 */
	private String filePath = "";
	private String subFilePath = "";
	private BitmapCache bitmapCache;
	/**
	 * Each map holds "path" and may hold "caption"; list order is slide order, so a slide index
	 * reads its caption directly.
	 */
	private ArrayList<HashMap<String, String>> pathCache = new ArrayList<HashMap<String, String>>();
	private SliderView sliderView;
	
	public interface OnImageViewListener {
		void onData(String strData, String type);
    }
	
	public ImageLayer(Context context) {
		super(context);
		// A clickable view consumes touches, so taps on the overlay do not reach views underneath.
		setClickable(true);
	}
	public void destroy() {
		setBackgroundColor(Color.TRANSPARENT);
		removeAllViews();
		if(player != null) {
			player.release();
			player = null;
		}
		if(webView != null) {
			webView.clearHistory();
			webView.stopLoading();
			try {
				// Calls WebView.onPause by reflection; any exception is swallowed so teardown
				// continues.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
			} catch (Exception e) {
			}
			// Loads an empty page before destroy so whatever was showing is replaced first.
			webView.loadData("<html></html>",  "text/html",  "utf-8");
			webView.destroy();
			webView = null;
		}
		pathCache.clear();
		// A slider start or picture still waiting would find the slider gone.
		handler.removeCallbacksAndMessages(null);
		if(sliderView != null) {
			sliderView.destroy();
			sliderView = null;
		}
		if(bitmapCache != null) {
			bitmapCache.destroy();
		}
	}
	
	public void setPath(String[] spath, String path) {
		if(spath != null) {
			filePath = spath[0];
			if(spath.length > 1) {
				if(spath[1] != null) {
					subFilePath = spath[1];
				}
			}
		}
		
		if(path.contains("photolist://")) {
			String[] slist = path.split("==");
			if(slist != null) {
				String[] s = slist[0].split("://");
				if(s != null && s.length > 1) {
					try {
						// A non-numeric page number leaves curPage unchanged; at 0 it is later
						// raised to 1.
						curPage = Integer.parseInt(s[1]);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				// Without a "==" section no entries are added here, and the slider gets whatever
				// pathCache already holds.
				if(slist.length > 1) {
					stringCheck(slist[1]);
				}
				addPhotoListView();
			}
		} else {
			// Any other path is shown as a one-picture slider with an empty caption.
			HashMap<String, String > map = new HashMap<String, String >();
			map.put("caption", "");
			map.put("path", path);
			pathCache.add(map);
			
			addPhotoListView();
		}
	}

	public void setAudioPath(String path) {
		path.contains("video://");
	}	
	
	/**
	 * Entries are separated by ";;" and each is "path::URL-encoded caption". An entry without
	 * "::", or whose caption fails to decode, gets no "caption" key, and the slide callback's null
	 * check covers that. An empty segment, as in "a;;;;b", adds an entry with an empty path. Each
	 * call appends to pathCache.
	 */
	public void stringCheck(String strKey) {
		String[] pathlist = strKey.split(";;");
		if(pathlist != null && pathlist.length > 0) {
			for (int i=0; i<pathlist.length; i++) {
				String[] path = pathlist[i].split("::");
				if(path != null) {
					HashMap<String, String > map = new HashMap<String, String >();
					if(path.length > 1) {
						try {
							map.put("caption", URLDecoder.decode(path[1], "UTF-8"));
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					map.put("path", path[0]);
					pathCache.add(map);
				}
			}
			
		}
	}	
	
	/**
	 * curPage is 1-based and 0 means unset. For example, curPage 0 becomes 1 and the slider starts
	 * at index 0.
	 */
	private void addPhotoListView() {
		bitmapCache = new BitmapCache();
		setBackgroundColor(Color.parseColor("#a0000000"));
			
		final String[] pathList = new String[pathCache.size()]; 
		for (int i=0; i<pathList.length; i++) {
			pathList[i] = subFilePath + pathCache.get(i).get("path");
		}
		
		if(curPage == 0) {
			curPage = 1;
		}
		sliderView = new SliderView(getContext());
		sliderView.setOnSliderListener(new SliderView.OnSliderListener() {
			@Override
			public void onData(int curPage, String showType) {
				// The callback's curPage shadows the field and is a 0-based index into pathCache;
				// the bounds check ignores indexes outside the list.
				if(showType.equals("slide")) {
					if(pathCache.size()>curPage && curPage>=0) {
						String strCaption = pathCache.get(curPage).get("caption");
						if(strCaption != null && !strCaption.equals("")) {
							// "Caption\n" becomes "Caption". A caption ending in "\n\r" fails the
							// first test because it ends in "\r", so it loses two characters in
							// the second branch.
							if(strCaption.endsWith("\n")) {
								strCaption = strCaption.substring(0,strCaption.length()-1);
				    	    } else if(strCaption.endsWith("\n\r")) {
				    	    	strCaption = strCaption.substring(0,strCaption.length()-2);
				    	    }
							// startSlider runs from the delayed post, which runs after this method
							// has created captionTxt.
							captionTxt.setText(strCaption);
							captionTxt.setVisibility(View.VISIBLE);
						} else {
							captionTxt.setText("");
							captionTxt.setVisibility(View.GONE);
						}
					}
				} else {
					if(showType.equals("close")) {
						if(imageViewListener != null) imageViewListener.onData("", "close");
					}
				}
			}
		});
		addView(sliderView);
		
		// The 500 ms delay means startSlider runs after the method returns. curPage-1 converts to
		// the slider's 0-based index, and destroy removes this post if it has not yet run.
		handler.postDelayed(new Runnable() {
			public void run() {
				sliderView.startSlider(filePath, pathList, curPage-1);
				
			}
		},500);		
		
		closeBtn = new Button(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceInfo.size(70), DeviceInfo.size(70), Gravity.END|Gravity.TOP);
		params.setMargins(0 ,DeviceInfo.size(20) ,DeviceInfo.size(10), 0);
		addView(closeBtn, params);
		// The button image comes from the bitmapCache created at the top of this method.
		closeBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.btn_close)));
		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(imageViewListener != null) imageViewListener.onData("", "close");
			}
		});		
		
		captionTxt = new TextView(getContext());
		captionTxt.setBackgroundColor(Color.parseColor("#80000000"));
		txtSetting(captionTxt, DeviceInfo.size(25), Color.WHITE);
		FrameLayout.LayoutParams cparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		addView(captionTxt, cparams);
		
		System.gc();
		System.gc();
		System.gc();
	}

	/**
	 * Shows a single zoomable picture; the image view's callback with nData -1 is reported as
	 * "close".
	 */
	private void addPhotoView(String text, final String path) {
		
		bitmapCache = new BitmapCache();
		setBackgroundColor(Color.parseColor("#a0000000"));
		
		final ImageViewTouch img = new ImageViewTouch(getContext());
		addView(img);
		img.setOnImgListener(new ImageViewTouch.OnImgListener() {
			@Override
			public boolean onData(MotionEvent event, String strKey, int nData) {
				if(nData == -1) {
					if(imageViewListener != null) imageViewListener.onData("", "close");
				}
				return false;
			}
		});
		
		closeBtn = new Button(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceInfo.size(70), DeviceInfo.size(70), Gravity.END|Gravity.TOP);
		params.setMargins(0 ,DeviceInfo.size(20) ,DeviceInfo.size(10), 0);
		addView(closeBtn, params);
		closeBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.btn_close)));
		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(imageViewListener != null) imageViewListener.onData("", "close");
			}
		});		

	// Decodes the asset off the view thread after 200 ms, then posts setImageBitmapReset back
	// through the handler because the view must be updated on its own thread.
	new Thread() {
			public void run() {
				try {
					sleep(200);
					Bitmap bm = bitmapCache.getBitmapFromAsset(getContext(), path);
					
					handler.post(new Runnable() {
						public void run() {
							img.setImageBitmapReset(bm, true);
						}
					});
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	
		System.gc();
		System.gc();
		System.gc();
	}	
	
	/**
	 * Each call releases any existing player and creates a new one with MediaPlayer.create from
	 * the file path, then starts playback.
	 */
	private void startAudioView(String path) {
		Uri u = Uri.fromFile(new File(path));
		
		if(player == null) {
			player = new MediaPlayer();
		} else {
			player.release();
			player = null;
		}
		player = MediaPlayer.create(getContext(), u);
		player.start();
	}
	
	private void stopAudioView(String path) {
		if(player != null) {
			player.release();
			player = null;
		}
	}
	
	/**
	 * Picks a case by substring. YouTube paths are rewritten to an embed URL, tudou paths load as
	 * given, and ".mp4" paths go to an external activity through ACTION_VIEW. Other paths leave
	 * the web view blank, and the close button is added in every case.
	 */
	public void addVideoView(String path) {
		bitmapCache = new BitmapCache();
		setBackgroundColor(Color.parseColor("#a0000000"));
		
		webView = new WebView(getContext());
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		webView.setWebViewClient(myWebClient);
		webView.setWebChromeClient(new WebChromeClient());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(webView, params);
		if(path.contains("youtube.com")) {
			String[] temp,temp1;
			String mVideoId="";
			// "&" becomes "?" so one split finds the end of the id. For example,
			// ".../v/ABC123&hl=en" splits to ".../v/ABC123" and the id is "ABC123". A path with
			// neither "?" nor "&" loads nothing.
			path = path.replaceAll("&", "\\?");
		
			temp = path.split("\\?");
			
			if(temp.length > 1) {
				temp1 = temp[0].split("/v/");
				if (temp1.length > 1) {
					mVideoId = temp1[1];
			
					// Releases starting with "4." get the html5 embed parameters; others get fs=0.
					if(Build.VERSION.RELEASE.startsWith("4."))
					{
						path = "http://m.youtube.com/embed/"+mVideoId+"?html5=1&showinfo=0&autoplay=1&rel=0";
						webView.loadUrl(path);
					} 
					else 
					{
						path = "http://m.youtube.com/embed/"+mVideoId+"?fs=0&autoplay=1";
						webView.loadUrl(path);
					}
				}
			}
		} 
		else if(path.contains("tudou.com")) 
		{
			webView.loadUrl(path);
		} 
		else if(path.endsWith(".mp4")) 
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));  
	        intent.setDataAndType(Uri.parse(path), "video/*");  
	        getContext().startActivity(intent);  
		}
		
		closeBtn = new Button(getContext());
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(DeviceInfo.size(70), DeviceInfo.size(70), Gravity.END|Gravity.TOP);
		params1.setMargins(0 ,DeviceInfo.size(20) ,DeviceInfo.size(10), 0);
		addView(closeBtn, params1);
		closeBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.btn_close)));
		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(imageViewListener != null) imageViewListener.onData("", "close");
			}
		});
	}

	/**
	 * Keeps links inside the web view because shouldOverrideUrlLoading returns false, and on a
	 * load error replaces the page with an empty one.
	 */
	WebViewClient myWebClient = new WebViewClient() {
		 @Override 
		  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
			 webView.loadData("<html></html>",  "text/html",  "utf-8");
		 }
 
		 @Override
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 
		 }

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	};
	
	/**
	 * Sets the size in pixels on the paint directly, so the DeviceInfo.size value is used without
	 * TextView's unit conversion.
	 */
	private void txtSetting(TextView txt, int nSize, int nColor) {
		txt.setTextColor(nColor);
		txt.setPadding(DeviceInfo.size(20), DeviceInfo.size(10), DeviceInfo.size(20),  DeviceInfo.size(10));
		txt.setGravity(Gravity.CENTER);
		txt.getPaint().setTextSize(nSize);
	}	
	
	/**
	 * Can stay null; every call site checks it before calling.
	 */
	private OnImageViewListener imageViewListener = null;
	public void setOnImageViewListener(OnImageViewListener listener) {
		imageViewListener = listener;
	}
	
}
