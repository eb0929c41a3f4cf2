/*
 * Shows a font-size strip with a shrink button, a grow button, a shadow image beside each, and a
 * 0–25 seek bar between them. The chosen size lives in selectSize and is saved as text to a file
 * under /data/data/<packageName>. The constructor builds the widgets, reads the stored size into
 * the bar, sets the images and only then attaches listeners. Button clicks and the end of a drag
 * report the size through OnEpubFontBarListener with the tag "font". Each interaction also
 * restarts a delayed closeRun post on the shared handler.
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
import android.widget.SeekBar;

import com.symetor.jinyong.R;
import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class EpubFontBar extends FrameLayout implements View.OnClickListener{
	
	private Button smBtn,lgBtn,smShadowBtn,lgShadowBtn;
	private SeekBar seekBar;
	
	private BitmapCache bitmapCache;
	private boolean isTouch = false;	
	/**
	 * Holds the current size, kept equal to the seek bar progress (0 to 25); 5 is also the
	 * fallback when no stored size can be read.
	 */
	private int selectSize = 5;
	private int delayedTime = 3500;
	private Handler handler = new Handler();
	private String packageName = "";
	
	/**
	 * Posted delayedTime ms after a show, a click or the end of a drag, and removed on hide, drag
	 * start and destroy; its run body is empty.
	 */
	private Runnable closeRun = new Runnable() {		
		 @Override
		 public void run() {
		
		}
	};
	
	/**
	 * Call before dropping the bar: it clears the backgrounds that hold cached bitmaps, cancels
	 * the pending closeRun and then destroys the cache.
	 */
	public void destroy(){
		setBackgroundColor(Color.TRANSPARENT);
		setBackground(null);
		smBtn.setBackground(null);
		lgBtn.setBackground(null);		
		handler.removeCallbacks(closeRun);
		if(bitmapCache != null){
			bitmapCache.destroy();
		}		
	}
	
	public EpubFontBar(Context context,String packageName) {
		super(context);
		this.packageName = packageName;
		init();
	}
	
	/**
	 * Moves the bar to num; when listeners are attached, the resulting onProgressChanged also
	 * writes num to the size file.
	 */
	public void setSelected(int num){
		if(seekBar != null){
			 selectSize = num;
			 seekBar.setProgress(num);
		 }
	}
	
	/**
	 * Showing restarts the delay (remove, then post), so repeated shows leave only one pending
	 * closeRun.
	 */
	public void setShowFontBar(boolean isShow){		 
		if(seekBar != null){ 
			if(isShow){
				setVisibility(View.VISIBLE);
				handler.removeCallbacks(closeRun);
				handler.postDelayed(closeRun, delayedTime);
			}else{
				setVisibility(View.GONE);
				handler.removeCallbacks(closeRun);
			}
		}
		
	}
	
	private void init(){
		 setClickable(true);
		 setupWidgets();	
		 drawView();		 
		 listener();
	}
	private void setupWidgets(){
		setClickable(true);
		 bitmapCache = new BitmapCache();
		 int pW = 76;
		 int pH = 76;
		 int pW2 = 38;
		 smBtn = new Button(getContext());		
		 lgBtn = new Button(getContext());
		 smShadowBtn = new Button(getContext());
		 lgShadowBtn = new Button(getContext());
		 // All sizes pass through DeviceInfo.size: shrink is 76×76 at the start, its 38-wide
		 // shadow sits just right of it via a left margin of 76, and the grow side mirrors this
		 // from the end.
		 LayoutParams lParams = new LayoutParams(DeviceInfo.size(pW), DeviceInfo.size(pH), Gravity.START);
		 addView(smBtn,lParams);
		 
		 lParams = new LayoutParams(DeviceInfo.size(pW2), DeviceInfo.size(pH), Gravity.START);
		 lParams.setMargins(DeviceInfo.size(pW), 0, 0, 0);
		 addView(smShadowBtn, lParams);
		 
		 lParams = new LayoutParams(DeviceInfo.size(pW), DeviceInfo.size(pH), Gravity.END);
		 addView(lgBtn,lParams);
		
		 lParams = new LayoutParams(DeviceInfo.size(pW2), DeviceInfo.size(pH), Gravity.END);
		 lParams.setMargins(0, 0, DeviceInfo.size(pW), 0);
		 addView(lgShadowBtn,lParams);
		 
		 seekBar = new SeekBar(getContext());
		 seekBar.setMax(25);
		 lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		 // A margin of 114 = 76 + 38 on each side keeps the bar in the gap between the two
		 // button-and-shadow pairs.
		 lParams.setMargins(DeviceInfo.size(114), 0, DeviceInfo.size(114), 0);
		 addView(seekBar,lParams);
		 
		 // Runs before listener(), so loading the stored size does not trigger a save or a
		 // listener call; any failure leaves the bar at progress 0.
		 try{
	          setSelected(getFontSize());
		}catch (Exception e) {
			
		}
		
		
	}
	
	private void drawView(){
		 setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_sub_bg)));
		 smBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_font_reduce)));
		 lgBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_font_increase)));	
		 smShadowBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_font_shadow_left)));	
		 lgShadowBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_font_shadow_right)));	
	}
	
	private void saveFontSize(int size){
		// The file holds the size as plain decimal text, e.g. "7"; write errors are ignored.
		String path = "/data/data/" + packageName + "/fontsize";
		try {
		    FileUtils.writeStringToFile(new File(path), size+"");
		} catch (Exception e) {			
			
		}
	}
	
	
	
	/**
	 * Returns 5 whenever the file is missing, unreadable or not an integer.
	 */
	private int getFontSize(){
		String path = "/data/data/" + packageName + "/fontsize";
		try {
		   String dataString = FileUtils.readFileToString(new File(path));	
		   return Integer.parseInt(dataString);
		} catch (Exception e) {		
			return 5;
		}
	}
	
	private void listener(){
	 smBtn.setOnClickListener(this);
	 lgBtn.setOnClickListener(this);
	 seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
	             @Override  
	             public void onStopTrackingTouch(SeekBar seekBar) {  
	                 isTouch = false;
	                 handler.postDelayed(closeRun, delayedTime);
	                 if(epubFontBarListener != null){
	                	 epubFontBarListener.onData(seekBar.getProgress(),"font");
	                 }
	             }  
	  
	             @Override  
	             public void onStartTrackingTouch(SeekBar seekBar) {  
	                    isTouch = true;	    
	                    handler.removeCallbacks(closeRun);
	             }  
	              
	             @Override  
	             public void onProgressChanged(SeekBar seekBar, int progress,  
	                     boolean fromUser) { 
	                	 // Fires for setProgress calls as well as drags, so sizes changed by the
	                	 // buttons are saved here too.
	                	 selectSize = progress;	                 
	            		 saveFontSize(progress);
	             }  
	         });			 
	}

	@Override
	public void onClick(View v) {		
		// With no listener set, clicks change nothing, though the delay below is still restarted.
		if(epubFontBarListener != null)	{		
			if(v.equals(smBtn)){
				selectSize = selectSize - 1;
				// Clamps to the bar's range: at 0, shrink stays at 0; at 25, grow computes 26 and
				// is cut back to 25.
				if(selectSize < 0){
					selectSize = 0;
				}
				setSelected(selectSize);
				epubFontBarListener.onData(selectSize,"font");
			}else if(v.equals(lgBtn)){
				selectSize = selectSize + 1;
				if(selectSize > 25){
					selectSize = 25;
				}
				setSelected(selectSize);
				epubFontBarListener.onData(selectSize,"font");
			}
		}
			handler.removeCallbacks(closeRun);
			handler.postDelayed(closeRun, delayedTime);
	}	
	
	public interface OnEpubFontBarListener{
		void onData(int where,String data);
	}
	
	private OnEpubFontBarListener epubFontBarListener = null;
	
	public void setOnEpubFontBarListener(OnEpubFontBarListener epubFontBarListener){
		this.epubFontBarListener = epubFontBarListener;
	}

}
