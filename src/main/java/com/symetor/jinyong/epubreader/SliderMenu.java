/*
 * Slides a vertical LinearLayout's own content by changing its vertical scroll offset between 0
 * and scrollSize, animated over 500 ms by a Scroller. showMenu toggles between the two offsets,
 * and setButtonPos adds a button that calls it. computeScroll runs during drawing: it copies the
 * Scroller's current y and keeps invalidating until the animation ends. setCloseMenu stops any
 * animation and snaps to scrollSize.
 */
package com.symetor.jinyong.epubreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi") 
public class SliderMenu extends LinearLayout {
	private int scrollSize = 0;
	private Scroller mScroller; 
	
	public interface OnTopSliderListener {
		void onData(String strData, String type);
	}
	
	public SliderMenu(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(getContext()); 
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {  
			scrollTo(0, mScroller.getCurrY());
			postInvalidate(); 
		}
	}

	public void setScrollSize(int nSize) {
		scrollSize = nSize;
        scrollTo(0,scrollSize);
	}
	
	public void setButtonPos(int nWidth, int nHeight, int nLeftSize, int nBack) {
		Button btn = new Button(getContext());
		btn.setBackgroundColor(nBack);
		btn.setPadding(0, 0, 0, 0);
		btn.setText("O");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nWidth, nHeight);
		params.leftMargin = nLeftSize;
		addView(btn ,params);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMenu();
			}
		});
	}
	
	/**
	 * Returns false only when no animation is running and the offset is above 0.
	 */
	public boolean checkShowMenu() {
		boolean canShow = true;
		if(mScroller.isFinished()) {
			if(getScrollY() > 0) {
				canShow= false;
			} else {
				canShow = true;
			}
		} else {
			canShow= true;
		}
		return canShow;
	}
	
	public void setCloseMenu() {
		mScroller.abortAnimation();
		scrollTo(0, scrollSize);
	}
	
	public void showMenu() {
		if(mScroller.isFinished()){ 
			// From a positive offset it jumps to 0, reports "close" and animates from scrollSize
			// back to 0. Otherwise it animates from 0 to scrollSize. computeScroll resets x to 0
			// on the next frame.
			if(getScrollY()>0){
				scrollTo(1, 0);
               	if(topSliderListener != null) topSliderListener.onData("close", "");
				mScroller.startScroll(0, scrollSize, 0, -scrollSize, 500);
			}else{ 
				scrollTo(1, 0);
				mScroller.startScroll(0, 0, 0, scrollSize, 500); 
			}         
		}
	}
	
	private OnTopSliderListener topSliderListener = null;
	public void setOnTopSliderListener(OnTopSliderListener listener) {
		topSliderListener = listener;
	}
	
	
}
