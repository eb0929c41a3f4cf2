/*
 * Builds the reader's top bar: a 76-high button strip, and a row with back and next buttons around
 * a page-number label. It raises events through OnReaderTopBarListener. The font button opens or
 * closes a child EpubFontBar placed just below the strip, and relays its size changes as "font"
 * events. The font, index and bookmark buttons act as a group: refreshBtns sets all three to their
 * off images, then selectBtn sets the chosen one to on. Adding and removing the font bar are
 * posted to the handler, so they run after the current click finishes.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.jinyong.R;
import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

public class EpubTopBar extends FrameLayout implements View.OnClickListener{
	
	private FrameLayout btnsBar;
	private Button backPageBtn, nextPageBtn, homeBtn, fontSizeBtn, bookmarkBtn, indexBtn;
	private TextView pageNumTxt;
	private BitmapCache bitmapCache;

	private EpubFontBar epubFontBar;
	private Handler handler = new Handler();
	private String packageName = "";
	/**
	 * Set to 76 in setupWidgets and read again by addFontView for the font bar's top margin.
	 */
	int btnSize = 0;
	
	/**
	 * Also destroys an open font bar, which clears its own bitmaps and pending task.
	 */
	public void destroy(){
		setBackground(null);
		if(epubFontBar != null){
			epubFontBar.destroy();
		}
		if(bitmapCache != null){
			bitmapCache.destroy();
		}		
	}
	
	public void setPageNum(String pageNumString){
		if(pageNumTxt != null){
			pageNumTxt.setText(pageNumString);
		}
	}

	public EpubTopBar(Context context,String packageName) {
		super(context);
		this.packageName = packageName;
		init();
	}
	
	
	private void init(){
		setupWidgets();
		drawView();
		listener();
	}
	private void setupWidgets(){
		bitmapCache = new BitmapCache();
		btnsBar = new FrameLayout(getContext());
		backPageBtn = new Button(getContext());
		nextPageBtn = new Button(getContext());
		fontSizeBtn = new Button(getContext());
		bookmarkBtn = new Button(getContext());
		homeBtn = new Button(getContext());
		indexBtn = new Button(getContext());	
		btnSize = 76;
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
				  LayoutParams.MATCH_PARENT, DeviceInfo.size(btnSize), Gravity.TOP);
		addView(btnsBar,flParams);
		
		LinearLayout pageNumLayout = new LinearLayout(getContext());
		pageNumLayout.setGravity(Gravity.CENTER_VERTICAL);
		pageNumLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Back, label and next form one horizontal row at the top-left of this frame, over the
		// strip.
		addView(pageNumLayout, new LinearLayout.LayoutParams(
				  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout.LayoutParams pnlParams = new LinearLayout.LayoutParams(DeviceInfo.size(btnSize),DeviceInfo.size(btnSize));
		pageNumLayout.addView(backPageBtn,pnlParams);
		
		pageNumTxt = new TextView(getContext());
		 pnlParams = new LinearLayout.LayoutParams(
				  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 setTxt(pageNumTxt, DeviceInfo.size(32), Gravity.CENTER_VERTICAL, Color.parseColor("#f5f1e0"));
		 pageNumLayout.addView(pageNumTxt,pnlParams);
		
		pnlParams = new LinearLayout.LayoutParams(DeviceInfo.size(btnSize),DeviceInfo.size(btnSize));
		pageNumLayout.addView(nextPageBtn,pnlParams);		
		 
		 // Each button is 76 wide, anchored to the right. The right margins 1, 78, 155 and 232
		 // (before DeviceInfo.size) place home, bookmark, index and font from right to left, with
		 // a 1-unit gap between each pair.
		 FrameLayout.LayoutParams fp;
		 fp = new FrameLayout.LayoutParams(
				 DeviceInfo.size(btnSize), DeviceInfo.size(btnSize), Gravity.END);
		 fp.rightMargin =  DeviceInfo.size(((btnSize+1) * 3) + 1);
		 btnsBar.addView(fontSizeBtn, fp);
		 
		 fp = new FrameLayout.LayoutParams(
				 DeviceInfo.size(btnSize), DeviceInfo.size(btnSize), Gravity.END);
		 fp.rightMargin =  DeviceInfo.size(((btnSize+1) * 2) + 1);
		 btnsBar.addView(indexBtn, fp);
		 
		 fp = new FrameLayout.LayoutParams(
				 DeviceInfo.size(btnSize), DeviceInfo.size(btnSize), Gravity.END);
		 fp.rightMargin =  DeviceInfo.size(btnSize + 1 + 1);
		 btnsBar.addView(bookmarkBtn, fp);
		 
		 fp = new FrameLayout.LayoutParams(
				 DeviceInfo.size(btnSize), DeviceInfo.size(btnSize), Gravity.END);
		 fp.rightMargin =  DeviceInfo.size(1);
		 btnsBar.addView(homeBtn, fp);
		 
	}
	
	/**
	 * Paint.setTextSize takes pixels, so size is used as given, with no sp scaling.
	 */
	private void setTxt(TextView txtView,int size,int gravity,int color){	
		 txtView.setGravity(gravity);
		 txtView.setTextColor(color);
		 txtView.setPadding(DeviceInfo.size(10), 0, DeviceInfo.size(10), 0);
		 txtView.getPaint().setTextSize(size);
	 }
	
	/**
	 * Notifies "showfont", marks the font button as on, and creates the font bar; a second run
	 * queued by a quick second tap finds the bar there and does nothing. The bar is 76 high and is
	 * placed directly below btnsBar by a top margin of btnSize.
	 */
	private void addFontView(){
		  if(epubFontBar != null){
			  return;
		  }
		  if(readerTopBarListener != null){ 
			  readerTopBarListener.onData("",0,"showfont");
          }
		  selectBtn(0);
		  if(epubFontBar == null){
			  epubFontBar = new EpubFontBar(getContext(),packageName);	
		  }
		 FrameLayout.LayoutParams flParams = 
				  new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.size(76),Gravity.TOP);
		 flParams.topMargin = DeviceInfo.size(btnSize);
		 addView(epubFontBar,flParams);
		 
		 // The size from the font bar arrives as where and is passed on unchanged under "font".
		 epubFontBar.setOnEpubFontBarListener(new EpubFontBar.OnEpubFontBarListener() {			
			@Override
			public void onData(int where,String data) {
				if(data.equals("font")){	
					if(readerTopBarListener != null){ 
						readerTopBarListener.onData("",where,"font");
		            }					
				}else if(data.equals("sm")){
					readerTopBarListener.onData("",0,"sm");
				}else if(data.equals("lg")){
					readerTopBarListener.onData("",0,"lg");
				}else if(data.equals("close")){
					if(epubFontBar != null){
						removeView(epubFontBar);
						epubFontBar.destroy();
						epubFontBar = null;
					}				
				}
			}
    
			});
	}
	
	private void drawView(){
		 btnsBar.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_top_bg)));
		 
		 backPageBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_back)));
		 nextPageBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_next)));
		 
		 fontSizeBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_font_off)));
		 bookmarkBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_bookmark_off)));
		 homeBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_exit)));
		 indexBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_list_off)));
	}
	
	/**
	 * Only the three toggle buttons are reset; back, next and home keep their images.
	 */
	public void refreshBtns(){
		fontSizeBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_font_off)));
		 bookmarkBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_bookmark_off)));
		 indexBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_list_off)));
	}
	
	/**
	 * Codes are 0 = font, 1 = index, 2 = bookmark; other values change nothing. It does not turn
	 * the others off, so callers run refreshBtns first.
	 */
	public void selectBtn(int where){
		if(where == 0){
			 fontSizeBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_font_on)));
		}else if(where == 1){
			 indexBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_list_on)));
		}else if(where == 2){
			 bookmarkBtn.setBackground(new BitmapDrawable(getResources(),  bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_bookmark_on)));
		}
		
	}
	
	
	
	private void listener(){
		backPageBtn.setOnClickListener(this);
		nextPageBtn.setOnClickListener(this);
		 fontSizeBtn.setOnClickListener(this);
		 bookmarkBtn.setOnClickListener(this);
		 homeBtn.setOnClickListener(this);
		 indexBtn.setOnClickListener(this);
	}
	
	/**
	 * Posted, so removal happens after the current click has been handled. The null check makes
	 * extra calls harmless once the bar is gone.
	 */
	private void closeFontLayer(){
        handler.post(new Runnable()
        {
            public void run() {
        		if(epubFontBar != null){
					removeView(epubFontBar);
					epubFontBar.destroy();
					epubFontBar = null;
				}
            }
	     });
		
	}

	@Override
	public void onClick(View v) {
		// Every action, including opening the font bar, is skipped while no listener is set.
		if(readerTopBarListener != null){
			if(v.equals(backPageBtn)){
				readerTopBarListener.onData("",0,"backPage");
			}else if(v.equals(nextPageBtn)){
				readerTopBarListener.onData("",0,"nextPage");
			}else if(fontSizeBtn != null && v.equals(fontSizeBtn)){
				// Closing leaves the font button off; opening turns it back on through
				// selectBtn(0) inside addFontView.
				refreshBtns();
				if(epubFontBar == null){
					  handler.post(new Runnable()
				        {
				            public void run() {
				        		addFontView();
				            }
					     });						  
				}else{
					closeFontLayer();
				}
			}else if(v.equals(bookmarkBtn)){
				// Bookmark and index also close the font bar, so at most one of the three toggles
				// is shown as on.
				refreshBtns();
				selectBtn(2);
				closeFontLayer();
				readerTopBarListener.onData("",0,"bookmark");
			}else if(v.equals(homeBtn)){
				readerTopBarListener.onData("",0,"home");
			}else if(v.equals(indexBtn)){
				refreshBtns();
				selectBtn(1);
				closeFontLayer();
				readerTopBarListener.onData("",0,"index");
			}			
		}
		
	}	
	
	/**
	 * In the calls shown, dataName is always "" and where is 0 except for "font", where it carries
	 * the size.
	 */
	public interface OnReaderTopBarListener{
		int getData(String dataName);
		void onData(String dataName,int where,String data);
	}
	
	private OnReaderTopBarListener readerTopBarListener = null;
	
	public void setOnReaderTopBarListener(OnReaderTopBarListener readerTopBarListener){
		this.readerTopBarListener = readerTopBarListener;
	}
	

	
}
