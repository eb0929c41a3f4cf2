/*
 * Provides a font-size strip with a 0 to 8 seek bar between "smaller" and "larger" buttons,
 * centred vertically on the screen. The chosen step is kept in a cache file so it survives
 * restarts. Each change of step is saved and turned into a text size of step*3+15, which is passed
 * to the book_reader_ebook activity. The buttons only move the seek bar, so all size changes go
 * through its listener. The strip starts hidden, and showBtn reloads the saved step before showing
 * it.
 */
package com.symetor.jinyong.ebookreader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.symetor.jinyong.R;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Save;

public class font_layout extends AbsoluteLayout{
	AbsoluteLayout view;
	ImageView font_lg,
	font_sm;
	SeekBar mSeekBar;
	Context context;
	/**
	 * Mirrors the seek bar's progress so the buttons can step it up or down without reading the
	 * bar.
	 */
	int fontsType = 0;
	int width = DeviceInfo.SCREEN_WIDTH,
	height = DeviceInfo.SCREEN_HEIGHT;
	public font_layout(Context context) {
		super(context);
		this.context = context;
		findViews();
		drawViews();
		ClickListener();
		addViews();
		hideBtn();
	}

	public void findViews() {
		view = new AbsoluteLayout(context);
		mSeekBar = new SeekBar(context);
		font_lg = new ImageView(context);
		font_sm = new ImageView(context);
	}
	private void drawViews() {
		view.setBackgroundColor(Color.rgb(160, 160, 160));

		font_lg.setBackgroundResource(R.drawable.reader_btn_font_lg);
		font_sm.setBackgroundResource(R.drawable.reader_btn_font_sm);
		view.setClickable(true);
		mSeekBar.setMax(8);
		int cont;
		// If the file is missing or does not hold a whole number, step 2 is used, which means text
		// size 21.
		try {
			cont = Integer.parseInt(Load.readTextFromFile("/data/data/com.symetor.jinyung/.cache/font_size.ddp"));
		} catch (Exception e) {
			e.printStackTrace();
			cont = 2;
		}
		// This runs before ClickListener attaches fontBar, so the initial value is neither saved
		// again nor sent to the activity.
		mSeekBar.setProgress(cont);
		fontsType = cont;
		mSeekBar.setSecondaryProgress(0);
		ShapeDrawable pos = new ShapeDrawable(new RectShape()); 
		pos.getPaint().setColor(Color.GREEN);
		pos.setIntrinsicHeight(50);
		pos.setIntrinsicWidth(30);
		mSeekBar.setThumb(pos);
		mSeekBar.setLayoutParams(new LinearLayout.LayoutParams(300, 50));

	}
	private void ClickListener() {
		mSeekBar.setOnSeekBarChangeListener(fontBar);
		font_lg.setOnTouchListener(gofont_lg);
		font_sm.setOnTouchListener(gofont_sm);
	}
	private void addViews() {
		// For example, with width 480 the seek bar sits at x=90, the small button at x=30 and the
		// large one at x=392, each 2 pixels from the bar. The strip itself is 100 high and centred
		// at height/2.
		addView(view, new LayoutParams(width, 100, 0, height/2-50));
		view.addView(font_sm, new LayoutParams(58, 57, width/2-150-58-2, 20));
		view.addView(mSeekBar, new LayoutParams(300, 50, width/2-150, 25));
		view.addView(font_lg, new LayoutParams(58, 57, width/2-150+300+2, 20));
	}
	/*
	 * 字體大小改變
	 */
	public void setFonts(int progress) {
		((book_reader_ebook)context).setFontSize(progress);
	}
		/*
		 * 字體調整
		 */
		public SeekBar.OnSeekBarChangeListener fontBar =  new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
			}
			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				fontsType=progress;
				Save.saveTextToFile("/data/data/com.symetor.jinyung/.cache/font_size.ddp", fontsType+"");
				// Step 0 gives size 15, step 2 gives 21, and step 8 gives 39.
				setFonts(progress*3+15);
			}
		};
		/*
		 * 字體變小
		 */
		public View.OnTouchListener gofont_sm= new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN ){
					if(fontsType>0){
						fontsType--;
						mSeekBar.setProgress(fontsType);
					}
				}
				// Returning false leaves the touch unconsumed, so other handling of the event
				// still takes place.
				return false;
			}
		};
		/*
		 * 字體變大
		 */
		public View.OnTouchListener gofont_lg= new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN ){
					// The upper limit of 8 matches setMax(8), so the buttons cannot push fontsType
					// past the seek bar's range.
					if(fontsType<8){
						fontsType++;
						mSeekBar.setProgress(fontsType);
					}
				}
				return false;
			}
		};
			public void hideBtn(){
			view.setVisibility(View.GONE);
		}
	public void showBtn(){
		int cont;
		try {
			cont = Integer.parseInt(Load.readTextFromFile("/data/data/com.symetor.jinyung/.cache/font_size.ddp"));
		} catch (Exception e) {
		
			cont = 2;
		}
		// Now that the listener is attached, a stored step that differs from the current one goes
		// through fontBar and is saved and applied again.
		mSeekBar.setProgress(cont);
		view.setVisibility(View.VISIBLE);
	}
}
