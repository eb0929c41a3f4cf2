/*
 * Shows a vertical stack of three sort buttons on a solid background colour and reports which one
 * is tapped. init builds the buttons, colours the layer and then attaches the click handlers, so
 * the handlers are only attached once the buttons exist. In button order, each tap sends position
 * 0 with a fixed key: bookname, year or wordnum. If no listener is set, taps are ignored.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

public class SelectSortLayer extends FrameLayout{
	private LinearLayout bgLayer;
	private Button sortBtn1,sortBtn2, sortBtn3;
	// Others
	private BitmapCache bitmapCache;
	// Listener
	private OnSortListener sortListener = null;

	public interface OnSortListener {
		public void onData(int position, String type);
	}
	public SelectSortLayer(Context context) {
		super(context);
		init();
	}
	public void destroy() {
		this.setBackground(null);
		this.removeAllViews();
		if(bitmapCache!=null)bitmapCache.destroy();
	}
	private void init() {
		setupWidgets();
		drawView();
		listener();
		
	}
	private void setupWidgets() {
		bitmapCache = new BitmapCache();
		bgLayer = new LinearLayout(getContext());
		bgLayer.setOrientation(LinearLayout.VERTICAL);
		this.addView(bgLayer);
		sortBtn1 = new Button(getContext());
		sortBtn2 = new Button(getContext());
		sortBtn3 = new Button(getContext());
		textSetting(sortBtn1, DeviceInfo.size(38), Color.parseColor("#7D410A"));
		textSetting(sortBtn2, DeviceInfo.size(38), Color.parseColor("#7D410A"));
		textSetting(sortBtn3, DeviceInfo.size(38), Color.parseColor("#7D410A"));
		
		// Each button fills the layer's width and is a scaled 110 high.
		LinearLayout.LayoutParams sortBtn1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DeviceInfo.size(110));
		LinearLayout.LayoutParams sortBtn2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DeviceInfo.size(110));
		LinearLayout.LayoutParams sortBtn3Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DeviceInfo.size(110));
		bgLayer.addView(sortBtn1,sortBtn1Params);	
		bgLayer.addView(sortBtn2,sortBtn2Params);	
		bgLayer.addView(sortBtn3,sortBtn3Params);	
		
		sortBtn1.setText(getContext().getString(R.string.bookname_sort_txt));
		sortBtn2.setText(getContext().getString(R.string.year_sort_txt));
		sortBtn3.setText(getContext().getString(R.string.wordnum_sort_txt));
		
	}
	/**
	 * Size is set straight on the Paint, so the value from DeviceInfo.size is used as pixels; the
	 * label is centred on the button.
	 */
	private void textSetting(TextView text, int textSize, int color) {
		text.setTextColor(color);
		int padding = 0;
		text.setPadding(padding, padding, padding, 0);
		text.setGravity(Gravity.CENTER);
		Paint p = text.getPaint();
		p.setTextSize(textSize);

	}
	private void drawView() {
		this.setBackgroundColor(Color.rgb(249, 121, 12));
		
	}
	private void listener() {
		sortBtn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Position is always 0; only the type string tells the three buttons apart.
				if(sortListener!=null)sortListener.onData(0, "bookname");
			}});
		sortBtn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(sortListener!=null)sortListener.onData(0, "year");
			}});
		sortBtn3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(sortListener!=null)sortListener.onData(0, "wordnum");
			}});
	}
	public void setOnSortListener(OnSortListener listener){
		this.sortListener = listener;
		
	}
}
