/*
 * WebView that picks its default zoom from the screen density, turns off JavaScript and access
 * from file URLs to other origins while keeping file access, and hides both scroll bars.
 * setMaxWidth stores the current horizontal scroll offset, which getMaxWidth returns; it is 0
 * until first set.
 */
package com.symetor.jinyong.ebookreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView extends WebView {

	private int maxWidth = 0;
	
	@SuppressLint("NewApi") 
	public MyWebView(Context context) {
		super(context);

		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Densities other than low, medium and high keep the platform default zoom.
		switch(metrics.densityDpi){
			case DisplayMetrics.DENSITY_LOW :
				getSettings ().setDefaultZoom( WebSettings.ZoomDensity.CLOSE );
				break;
			case DisplayMetrics.DENSITY_MEDIUM :
				getSettings ().setDefaultZoom( WebSettings.ZoomDensity.MEDIUM );
				break;
			case DisplayMetrics.DENSITY_HIGH :
				getSettings ().setDefaultZoom( WebSettings.ZoomDensity.FAR );
				break;
		}
		getSettings().setAllowFileAccessFromFileURLs(false);
		getSettings().setAllowUniversalAccessFromFileURLs(false);
		getSettings().setAllowFileAccess(true);
		getSettings().setJavaScriptEnabled(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}
	
	public void setMaxWidth(){
		maxWidth = this.getScrollX();
	}
	
	public int getMaxWidth(){
		return maxWidth;
	}
	

}
