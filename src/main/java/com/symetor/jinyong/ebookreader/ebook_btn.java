/*
 * Builds the reader's bottom control bar: a bookmark button, a centred page label flanked by back
 * and next page arrows, and a right-aligned text slot, all placed absolutely on one background
 * panel. The constructor creates the child views, styles them, attaches listeners and only then
 * positions them, using a scale factor taken from the screen size. Every click handler casts the
 * constructor's Context to book_reader_ebook, so the bar only works inside that activity. The host
 * shows or hides the bar and pushes page text into it.
 */
package com.symetor.jinyong.ebookreader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetor.jinyong.R;
import com.symetor.jinyong.other.DeviceInfo;

public class ebook_btn extends AbsoluteLayout{
	ImageButton bookmarkBtn;

	AbsoluteLayout view;
	FrameLayout FrameView;
	TextView scroll_txt,page_txt;
	ImageView L_btn, R_btn;
	
	Context context;

	int width = DeviceInfo.SCREEN_WIDTH,
		height = DeviceInfo.SCREEN_HEIGHT;

	/**
	 * The steps run in this order because addViews needs every child already created and styled,
	 * and the listeners refer to fields that findViews fills.
	 */
	public ebook_btn(Context context) {
		super(context);
		this.context=context;
		findViews();
		drawViews();
		ClickListener();
		addViews();
	}

	public void findViews() {
		bookmarkBtn = new ImageButton(context);
		view = new AbsoluteLayout(context);
		FrameView=new FrameLayout(context);
		scroll_txt = new TextView(context);
		page_txt = new TextView(context);

		L_btn = new ImageView(context);
		R_btn = new ImageView(context);
	}

	private void drawViews() {
		bookmarkBtn.setBackground(getResources().getDrawable(R.drawable.reader_btn_bookmark));

		view.setBackground(getResources().getDrawable(R.drawable.btm_bg));

		L_btn.setImageResource(R.drawable.reader_back_page);
		R_btn.setImageResource(R.drawable.reader_next_page);
		page_txt.setText("");
		page_txt.setTextColor(Color.WHITE);
		page_txt.setTextSize(18);
		page_txt.setTypeface(null, Typeface.BOLD);
		page_txt.setGravity(Gravity.CENTER);
		
		scroll_txt.setTextColor(Color.WHITE);
		scroll_txt.setTextSize(22);
		scroll_txt.setTypeface(null, Typeface.BOLD);
		scroll_txt.setGravity(Gravity.END);
		
	}

	private void ClickListener() {
		bookmarkBtn.setOnClickListener(goBookmark);
		L_btn.setOnClickListener(goBackPage);
		R_btn.setOnClickListener(goNextPage);
		// A clickable panel consumes touches on its empty areas, so taps on the bar do not reach
		// whatever page view lies behind it.
		view.setClickable(true);
	}

	private void addViews() {
		// The short and long screen sides are swapped into place when needed, so the scale factor
		// is the same in portrait and landscape.
		int smallWidth = DeviceInfo.SCREEN_WIDTH,
			largeHeight = DeviceInfo.SCREEN_HEIGHT;
		if (largeHeight < smallWidth) {
			smallWidth = DeviceInfo.SCREEN_HEIGHT;
			largeHeight = DeviceInfo.SCREEN_WIDTH;
		}
		// scale factor relative to an 800x480 reference layout
		float multiple;
		// For example, 720x1280 gives 0.5625, so the short side decides and multiple is 720/480 =
		// 1.5; 600x800 gives 0.75, so the long side decides and multiple is 800/800 = 1.
		if((float)smallWidth/largeHeight <= 0.6) {
			multiple = (float)smallWidth/480;
		} else {
			multiple = (float)largeHeight/800;
		}
		addView(view, new LayoutParams(width, LayoutParams.FILL_PARENT , 0, 0));

		view.addView(FrameView, new FrameLayout.LayoutParams(width, LayoutParams.FILL_PARENT));
		view.addView(bookmarkBtn, new LayoutParams((int)(37*multiple), (int)(37*multiple), (int)(10*multiple), (int)(6*multiple)));

		// This label is not scaled: it is always 150x37 pixels at the right end of the full-width
		// frame.
		FrameView.addView(scroll_txt, new FrameLayout.LayoutParams(150, 37,Gravity.END));
		// The label is 140*multiple wide and starts 70*multiple left of the centre, so it is
		// centred horizontally.
		view.addView(page_txt, new LayoutParams((int)(140*multiple), (int)(37*multiple), ((width/2)-(int)(70*multiple)), (int)(5*multiple)));
		
		// The back arrow ends exactly where the page label begins. The next arrow below starts at
		// the label's right edge, so the three views form one centred row.
		view.addView(L_btn, new LayoutParams((int)(44*multiple), (int)(50*multiple), ((width/2)-(int)(44*multiple)-(int)(70*multiple)), 0));
		view.addView(R_btn, new LayoutParams((int)(44*multiple), (int)(50*multiple), ((width/2)+(int)(70*multiple)), 0));
	}

	/**
	 * Clicking fails with a cast error if the Context is not a book_reader_ebook.
	 */
	public View.OnClickListener goBookmark= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((book_reader_ebook)context) .showBookmark();
		}
	};

	/* 上一頁*/
	public View.OnClickListener goBackPage= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((book_reader_ebook)context).backPage();
		}
	};
	
	/* 下一頁 */
	public View.OnClickListener goNextPage= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((book_reader_ebook)context).nextPage();
		}
	};
	
	/*
	 * 進度條
	 */
	public void setScrollText(int pre){
	}
	
	/*
	 * 頁碼
	 */
	public void showPage(String page){
		page_txt.setText(page);
	}
	
	/*
	 * ibook layout 的 按鈕是否出現
	 */
	public void hideBtn(){
		// Only the inner panel is toggled; this outer layout stays attached but shows nothing
		// while the panel is GONE.
		view.setVisibility(View.GONE);
	}
	public void showBtn(){
		view.setVisibility(View.VISIBLE);
	}
	
}
