/*
 * Shows pictures as a full-screen overlay on a translucent dark background, with a slider, a
 * caption strip and a close button. setPath parses the page number, image paths and captions into
 * pathCache and then builds the views; the slider starts 500 ms later through the shared handler.
 * Slide events update the caption for the current position, and both the slider's close event and
 * the button report "close" to the OnImageViewListener. destroy releases the player, web view,
 * slider, cache and pending callbacks.
 */
package com.symetor.jinyong.ebookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLayer extends FrameLayout{
	private MediaPlayer player;
	private WebView webView;
	private BitmapCache bitmapCache;
	/**
	 * One map per picture, with "path" and, when given, a decoded "caption"; its index matches the
	 * slider position.
	 */
	private ArrayList<HashMap<String, String>> pathCache = new ArrayList<HashMap<String,String>>();
	private SliderView sliderView;
	private Handler handler = new Handler();
	/**
	 * 1-based page from the photolist URL; 0 means none was given.
	 */
	private int curPage = 0;
	private String filePath = "";
	private String subFilePath = "";
	private Button closeBtn;
	private TextView captionTxt;
	public ImageLayer(Context context) {
		super(context);
		setClickable(true);
	}
	public void destroy(){
		setBackgroundColor(Color.TRANSPARENT);
		removeAllViews();
		
		if(player!=null){
			player.release();
			player = null;
		}

		if(webView!=null){
			
			// The web view is stopped and then emptied with a blank page so it no longer shows
			// content.
			webView.clearHistory();
			webView.stopLoading();
						
			Method pause = null;
		
			try {
		
		    	// Looks up onPause by reflection; any exception here is swallowed and cleanup
		    	// continues.
		    	Class<?> webViewClass = Class.forName("android.webkit.WebView");
		
		    	pause = webViewClass.getMethod("onPause", (Class<?>[]) null);
		
		    	pause.invoke(this, (Object[]) null);
		
		    } 
		    catch (Exception e) 
		    {
		
		    } 
		
			webView.loadData("<html></html>", "text/html", "utf-8");
		}
		
		pathCache.clear();
		// A slider start or picture still waiting would find the slider gone.
		handler.removeCallbacksAndMessages(null);
		if(sliderView!=null){
			sliderView.destroy();
			sliderView = null;
		}
		if(bitmapCache!=null){
			bitmapCache.destroy();
		}
	}
	public void setPath(String[] filePath, String path){
		
		if(filePath!=null){
			this.filePath = filePath[0];
			if(filePath.length>1){
				if(filePath[1]!=null){
					this.subFilePath = filePath[1];
				}
			}
		}
		
		if(path.contains("photolist://")){
			String[] imageFilePaths = path.split("==");
			if(imageFilePaths!=null){
				String[] pageTemp = imageFilePaths[0].split("://");
				if(pageTemp!=null){
					if(pageTemp.length>1){
						try {
							// A non-numeric page prints the stack trace and leaves curPage as it
							// was.
							curPage = Integer.parseInt(pageTemp[1]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if(imageFilePaths.length>1){
					stringCheck(imageFilePaths[1]);
				}
				addPhotoListView();
			}
		} else {
			
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("caption", "");
			hm.put("path",path);
			pathCache.add(hm);
			addPhotoListView();
		}
	}
	public void setAudioPath(String path){
		if(path.contains("video://")){
			
		} else {
			
		}
		
	}
	/**
	 * Pictures are separated by ";;" and a path from its URL-encoded caption by "::":
	 * "b.jpg::Big%20cat" gives path "b.jpg" and caption "Big cat". With no "::", or if decoding
	 * fails, the map has no caption key, which onData treats as empty.
	 */
	public void stringCheck(String caption){
		String[] temp = caption.split(";;");
		if(temp!=null && temp.length>0){
			for(int i = 0;i<temp.length;i++){
				String[] ctemp = temp[i].split("::");
				if(ctemp!=null){
					HashMap<String, String> hm = new HashMap<String, String>();
					if(ctemp.length>1){
						try {
							hm.put("caption", URLDecoder.decode(ctemp[1],"UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					hm.put("path",ctemp[0]);
					pathCache.add(hm);
				}
			}
		}
	}
	
	private void addPhotoListView(){
		
		bitmapCache = new BitmapCache();
		setBackgroundColor(Color.parseColor("#a0000000"));

		final String[] pathList = new String[pathCache.size()];
		for(int i =0;i<pathList.length;i++){
			// subFilePath, empty unless setPath got a second entry, is joined in front of each
			// stored path.
			pathList[i] = subFilePath + pathCache.get(i).get("path");
		}
		// With no page given the slider starts at index 0, since startSlider receives curPage - 1.
		if(curPage==0){
			curPage = 1;
		}
		sliderView = new SliderView(getContext());
		sliderView.setOnSliderListener(new SliderView.OnSliderListener() {
			@Override
			public void onData(int position, String status) {
				// The bounds check ignores positions outside pathCache. captionTxt is assigned
				// further down this method; the listener reads the field only when called.
				if(status.equals("slide") && pathCache.size()>position  && position >= 0){
					String ct = pathCache.get(position).get("caption");
					if(ct==null || ct.equals("")){
						captionTxt.setText("");
						captionTxt.setVisibility(View.GONE);
					} else {
						// Drops one trailing "\n", or else a trailing "\n\r", so the strip has no
						// blank last line.
						if(ct.endsWith("\n")){
							ct = ct.substring(0, ct.length()-1);
						} else if(ct.endsWith("\n\r")) {
							ct = ct.substring(0, ct.length()-2);
						}
						captionTxt.setText(ct);	
						captionTxt.setVisibility(View.VISIBLE);
					}
				}
				else if(status.equals("close") && imageViewListener!=null){
					imageViewListener.onData("", "close");
				}
			}
		});
		addView(sliderView);
		// Posted through handler, so destroy can cancel it before the 500 ms pass.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sliderView.startSlider(filePath,pathList, curPage-1);
				
			}
		}, 500);
		
		closeBtn = new Button(getContext());
		// Square close button in the top end corner, with margins above and to the end.
		LayoutParams bp = new LayoutParams(DeviceInfo.size(70), DeviceInfo.size(70), Gravity.END| Gravity.TOP);
		bp.setMargins(0, DeviceInfo.size(20), DeviceInfo.size(10), 0);
		addView(closeBtn, bp);
		// Uses the bitmapCache created at the start of this method, so that assignment must stay
		// first.
		closeBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.btn_close)));
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(imageViewListener!=null){
					imageViewListener.onData("","close");
				}
			}
		});
		captionTxt = new TextView(getContext());
		captionTxt.setBackgroundColor(Color.parseColor("#80000000"));
		
		txtSetting(captionTxt, DeviceInfo.size(25), Color.WHITE);
		LayoutParams cp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		addView(captionTxt, cp);
		System.gc();
		System.gc();
		System.gc();
	}
			
	/**
	 * Single-image variant: a zoomable view whose position -1 event counts as close, plus the same
	 * close button. The bitmap is read from assets on a new thread after 200 ms and handed back to
	 * the UI thread through handler.
	 */
	private void addPhotoView(String filePath, final String path){
		
		bitmapCache = new BitmapCache();
		setBackgroundColor(Color.parseColor("#a0000000"));

		final ImageViewTouch img = new ImageViewTouch(getContext());

		addView(img);
		img.setOnImgListener(new ImageViewTouch.OnImgListener() {
			@Override
			public boolean onData(MotionEvent data, String status, int position) {
				if(position == -1){
					if(imageViewListener!=null){
						imageViewListener.onData("", "close");
					}
				}
				return false;
			}
		});
		closeBtn = new Button(getContext());
		LayoutParams bp = new LayoutParams(DeviceInfo.size(70), DeviceInfo.size(70), Gravity.END| Gravity.TOP);
		bp.setMargins(0, DeviceInfo.size(20), DeviceInfo.size(10), 0);
		addView(closeBtn, bp);
		
		closeBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.btn_close)));
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(imageViewListener!=null){
					imageViewListener.onData("","close");
				}
			}
		});
		new Thread(){
			public void run() {
				try {
					sleep(200);
					final Bitmap bm = bitmapCache.getBitmapFromAsset(getContext(), path);
					handler.post(new Runnable() {
						@Override
						public void run() {
							img.setImageBitmapReset(bm, true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		
		System.gc();
		System.gc();
		System.gc();
	}
	/**
	 * Releases an existing player first; in both branches player is then replaced by
	 * MediaPlayer.create for the file URI and started.
	 */
	private void startAudioView(String path){
		Uri uri = Uri.fromFile(new File(path));
		if(player==null){
			player = new MediaPlayer();		
		} else {
			player.release();
			player = null;
		}
		player = MediaPlayer.create(getContext(), uri);
		player.start();
	}
	
	private void stopAudioView(String path){
		if(player!=null){
			player.release();
			player = null;
		}
	}
	
	
	private void txtSetting(TextView view,int size, int color){
		view.setTextColor(color);
		view.setPadding(DeviceInfo.size(20), DeviceInfo.size(10), DeviceInfo.size(20), DeviceInfo.size(10));
		view.setGravity(Gravity.CENTER);
		// Paint.setTextSize takes pixels, so size is applied without further scaling.
		view.getPaint().setTextSize(size);
	}
	
	WebViewClient myWebClient = new WebViewClient() {   
		
		public void onLoadResource(WebView view, String url) {  
			
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A load error replaces the page with an empty document.
			webView.loadData("<html></html>", "text/html", "utf-8");
		}
	};
	
	
	
	/**
	 * Null until set; every close path checks it before calling.
	 */
	private OnImageViewListener imageViewListener  = null;
	public void setOnImageViewListener(OnImageViewListener imageViewListener){
		this.imageViewListener  = imageViewListener;
	}
	public interface OnImageViewListener{
		public void onData(String path, String status);
	}
}
