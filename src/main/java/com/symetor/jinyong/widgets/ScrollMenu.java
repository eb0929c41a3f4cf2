/*
 * Slides a horizontal LinearLayout between three scroll positions, 0, scrollSize and 2*scrollSize,
 * with a 500 ms Scroller animation advanced by computeScroll. Values.menu is set true when sliding
 * to the right position and false when leaving it. scrollable turns a released horizontal drag
 * into a slide, or into a click when the drag is short. Every move is ignored while an animation
 * is still running.
 */
package com.symetor.jinyong.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.Values;

@SuppressLint("NewApi")
public class ScrollMenu extends LinearLayout {
	private Scroller mScroller;
	private int scrollSize = 0;
	float x1 = 0, x2 = 0;
	
	public ScrollMenu(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(getContext());
	}
	
	@Override
	public void computeScroll() {
		// The Scroller only computes offsets. Each frame moves the view and requests another frame
		// until the scroll ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
	
	public void setScrollSize(int size){
		scrollSize = DeviceInfo.size(size);
	}
	
	public void scrollToLeftMenu() {
		if(mScroller.isFinished()){
			if(getScrollX()>0){
				// Each animation starts from a fixed position, not the current one. computeScroll
				// always passes y 0, so the 1 px vertical offset lasts only until the first frame.
				scrollTo(0, 1);
		        mScroller.startScroll(scrollSize,0,-scrollSize,0,500);
			}else{
				scrollToMain();
			}
		}
		
	}

	public void scrollToMain() {	
		if(mScroller.isFinished()){
			// From the right position (2*scrollSize) it slides back left, and from the left
			// position (0) it slides right. Exactly at scrollSize it does nothing.
			if(getScrollX() > scrollSize){
				scrollTo(0, 1);		  
		        mScroller.startScroll(scrollSize*2,0,-scrollSize,0,500);
			}else if(getScrollX() < scrollSize){
				scrollTo(0, 1);		  
		        mScroller.startScroll(0,0,scrollSize,0,500);
			}
		}
	}

	public void scrollToRightMenu() {
		if(mScroller.isFinished()){
			if(getScrollX() > scrollSize){
				Values.menu = false;
				scrollToMain();
			}else{
				scrollTo(0, 1);		  
		        mScroller.startScroll(scrollSize,0,scrollSize,0,500);
		        Values.menu = true;
			}
		}	
	}
	
	public void scrollable(View view,MotionEvent event){
		if(mScroller.isFinished()){
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x1 = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					x2 = event.getX();
					float dis = x2 - x1;
					Log.d("debug_sam", "x1::"+x1+" x2::"+x2);
					// Moves over 50 px count as swipes: rightward returns from the right position,
					// and leftward slides there when not already in it. Shorter moves are taps.
					if(Math.abs(dis)>50){
						if(x2 > x1){
							if(Values.menu){
								Values.menu = false;
								scrollTo(0, 1);		  
								mScroller.startScroll(scrollSize*2,0,-scrollSize,0,500);
							}
						}else{
							if(!Values.menu){
					        	scrollTo(0, 1);
					        	mScroller.startScroll(scrollSize,0,scrollSize,0,500);
					        	Values.menu = true;
							}
						}
					}else{
						view.performClick();
					}
					x1 = 0;
					x2 = 0;
					break;
			}
		}
	}
}
