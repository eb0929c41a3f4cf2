/*
 * Lays out a vertically scrolling grid of fixed-size cells and fills the cells lazily with views
 * from an OnMyGridListener. setGridSize stores the geometry and posts a build to the handler.
 * drawView then creates a ScrollView holding a vertical LinearLayout of row layouts, each with one
 * FrameLayout per column, cached by position in gridviewCache. A background thread polls the
 * scroll position every 200 ms and posts requests to fill empty cells near the visible rows. The
 * listener must be set before the build runs, because cells are only created when it is non-null.
 */
package com.symetor.jinyong.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.symetor.jinyong.other.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyGridView extends FrameLayout implements View.OnClickListener {
	private ArrayList<LinearLayout> llViewCache = new ArrayList<LinearLayout>();
	private ArrayList<ImageView> imgList = new ArrayList<ImageView>();
	/**
	 * Cell containers keyed by position j*rowCount+i. The last row also holds slots at or past
	 * gridCount, and those get no click or touch listeners.
	 */
	private HashMap<Integer, FrameLayout> gridviewCache = new HashMap<Integer, FrameLayout>();
	public LinearLayout bgLayer;
	/**
	 * Volatile because the fill thread reads it while the main thread replaces or clears it.
	 */
	private volatile ScrollView scrollView;
	private int screenWidth = 0;
	/**
	 * Cells per row. drawView divides screenWidth by it for the cell width and by it again for the
	 * row count, so it must be positive.
	 */
	private int rowCount = 100;
	private int gridCount = 0;
	private int gridHeight = 0;
	/**
	 * Vertical margin above each row, and also below the last row.
	 */
	private int padding = 0;
	private volatile boolean run = true;
	private Handler handler = new Handler();
	/**
	 * Number of rows, counted from the top visible one, that the fill thread populates.
	 */
	private int displayRow = 7;
	
	
	public interface OnMyGridListener {
		public FrameLayout getView(int pos);
		public void gridClicked(MyGridView mygrid,int pos);
		public void gridTouched(View v,MotionEvent event);
		public void removeView(int pos);
	}
	private OnMyGridListener myGridListener = null;
	
	public MyGridView(Context context) {
		super(context);
		padding = DeviceInfo.size(20);
	}
	
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Clearing run makes the fill thread exit at its next check. The index loop matches the map's
	 * keys because positions are contiguous from 0.
	 */
	public void destroy(){
		removeAllViews();
		setBackground(null);
		if(bgLayer!=null){
			bgLayer.removeAllViews();
			bgLayer = null;
		}
		if(scrollView!=null){
			scrollView.removeAllViews();
			scrollView = null;
		}
		for(int i=0;i<gridviewCache.size();i++){
			FrameLayout fl = gridviewCache.get(i);
			if(fl!=null)fl.removeAllViews();
		}
		gridviewCache.clear();
		for(LinearLayout ll:llViewCache)
			if(ll!=null)ll.removeAllViews();
		llViewCache.clear();
		for(ImageView iv:imgList)
			if(iv!=null)iv.setBackground(null);
		imgList.clear();
		run = false;
		
	}
	
	public void setGridPadding(int pd){
		padding = pd;
	}
	
	public void setShowRow(int d){
		displayRow = d;
	}
	
	/**
	 * Building is posted to the handler, so it runs after the current message. A grid built
	 * before is dropped first. run is set back to true there, so a grid rebuilt after destroy gets
	 * a live fill thread again; a fill thread stops once its scroll view is replaced.
	 */
	public void setGridSize(final int r,final int g,final int w,final int h){
		rowCount = r;
		screenWidth = w;
		gridCount = g;
		gridHeight = h;
		invalidate();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				if(scrollView!=null)
					destroy();
				run = true;
				drawView(h);
				invalidate();		
			}
		}, 0);
	}
	
	private void drawView(final int h) {
		// Rounds up. For example, gridCount 10 and rowCount 4 give (10+3)/4 = 3 rows, with two
		// empty slots in the last row.
		int row = (gridCount + (rowCount-1)) / rowCount;
		// Integer division, so leftover pixels stay unused; 1080/7 gives 154 px cells and leaves 2
		// px.
		int gridWidth = screenWidth / rowCount;
		scrollView = new ScrollView(getContext());
		addView(scrollView);
		bgLayer = new LinearLayout(getContext());
		bgLayer.setGravity(Gravity.CENTER_HORIZONTAL);
		bgLayer.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(bgLayer);		
		for(int j=0;j<row;j++){
			LinearLayout ll = new LinearLayout(getContext());
			llViewCache.add(ll);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			
			if(j==(row-1))
				llLp.setMargins(0, padding, 0, padding);
			else
				llLp.topMargin = padding;
			bgLayer.addView(ll,llLp);
			
			for(int i=0;i<rowCount;i++){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(gridWidth,h);
				if(myGridListener!=null){
					final int pos = j*rowCount+i;
					FrameLayout fl = new FrameLayout(getContext());
					gridviewCache.put(pos,fl);
					ll.addView(fl,lp);
					if(gridCount > pos){
						fl.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								myGridListener.gridClicked(MyGridView.this,pos);
							}
						});
					
						fl.setOnTouchListener(new OnTouchListener(){
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								myGridListener.gridTouched(v, event);
								// Returning true consumes every event, so the cell's own touch
								// handling does not run. gridClicked is reached only when the
								// listener's gridTouched calls performClick on the view.
								return true;
							}
							
						});
					}
				}
			}
		}
			
		// Periodically fills empty cells around the visible rows with views from the listener
		final ScrollView served = scrollView;
		new Thread() {
			@Override
			public void run() {
				try {
					// Ends after destroy or when a rebuild replaces scrollView, since served holds
					// the scroll view this thread was started for.
					while (run && scrollView == served) {
						if(scrollView!=null){
							// Takes the first cell of the top visible row, treating each row as h
							// tall. With scrollY 450, h 200 and rowCount 4, this gives row 2, so
							// start is 8 and end is 8+4*7 = 36 before clamping.
							int start = (int) ((scrollView.getScrollY() / (float) h)) * rowCount;
							int end = start + rowCount * displayRow;
							// The slots after the last cell stay empty.
							if(end > gridCount)
								end = gridCount;
							// Backs up two rows so that rows just scrolled past are filled too,
							// clamping at 0. In the example, start 8 becomes 0.
							if((start-rowCount*2) >= 0)
								start = start-rowCount*2;
							else
								start = 0;
							for(int i=0;i<gridviewCache.size();i++){
								if(i >= start && i < end){
									final int pos = i;
									// Views may only be touched on the main thread, so each fill
									// is posted. The child-count check also runs there, so
									// repeated polls never add a second view to a filled cell.
									handler.post(new Runnable(){
										@Override
										public void run() {
											FrameLayout fl = gridviewCache.get(pos);
											if(fl!=null){											
												if(fl.getChildCount()<=0){												
													fl.addView(myGridListener.getView(pos));
													bgLayer.invalidate();
												}
											}
										}
										
									});
								}
							}
						}
						sleep(200);
					}
				} catch (Exception e) {
					// An interrupted sleep or any error thrown in the loop ends the thread.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void setOnMyGridListener(OnMyGridListener listener){
		myGridListener = listener;
	}
	
}
