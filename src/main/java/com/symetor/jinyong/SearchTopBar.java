/*
 * Builds the search screen's top bar: a text field, a search button and a back button laid over a
 * background image. Construction runs setupWidgets, drawView and listener in that order, because
 * the later two use the widgets the first creates. User actions go to a single listener as a text
 * and type pair: search with the typed text, or back with an empty string. The field is public, so
 * callers can read or set the query directly.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

public class SearchTopBar extends FrameLayout implements View.OnClickListener {
	// Widgets
	private FrameLayout firstBar;
	public EditText searchEdTxt;
	private Button searchBtn, backBtn;
	// Others
	private BitmapCache bitmapCache;
	// Listener
	private OnSearchTopBarListener searchTopBarListener = null;

	public interface OnSearchTopBarListener {
		public void onData(String text, String type);
	}

	public SearchTopBar(Context context) {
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
		firstBar = new FrameLayout(getContext());
		searchEdTxt = new EditText(getContext());
		searchBtn = new Button(getContext());
		backBtn = new Button(getContext());
		
		// Turns the keyboard's action key into a search key, which the editor listener below
		// handles.
		searchEdTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH); 
		txtSetting(searchEdTxt, DeviceInfo.size(35), Color.parseColor("#462E19"));
		FrameLayout.LayoutParams selfParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceInfo.size(110), Gravity.TOP | Gravity.START);
		this.addView(firstBar,selfParams);
		FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceInfo.size(80), Gravity.START | Gravity.CENTER_VERTICAL);
		// The right margin of 230 leaves room for the two 110-wide buttons at the end plus a 10
		// gap, which matches the 10 left margin.
		editParams.setMargins(DeviceInfo.size(10), 0, DeviceInfo.size(230), 0);
		firstBar.addView(searchEdTxt,editParams);
		FrameLayout.LayoutParams searchParams = new FrameLayout.LayoutParams(DeviceInfo.size(110), DeviceInfo.size(110), Gravity.END | Gravity.TOP );
		// Moved 110 in from the end so it sits just left of the back button, which takes the end
		// slot.
		searchParams.setMargins(0, 0, DeviceInfo.size(110), 0);
		firstBar.addView(searchBtn, searchParams);
		FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(DeviceInfo.size(110), DeviceInfo.size(110), Gravity.END | Gravity.TOP );
		firstBar.addView(backBtn,backParams);
	
		
	}

	private void drawView() {
		firstBar.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.top_menu_bg_top)));
		searchEdTxt.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.search_box)));
		searchBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.top_menu_btn_search)));
		backBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.btn_back)));
		
	}

	private void txtSetting(TextView text, int textSize, int color) {
		// Keeps the query on one line with its text centred and a scaled 10 of padding on each
		// side.
		text.setSingleLine(true);
		text.setTextColor(color);
		int padding = DeviceInfo.size(10);
		text.setPadding(padding, 0, padding, 0);
		text.setGravity(Gravity.CENTER);
		Paint p = text.getPaint();
		p.setTextSize(textSize);
	}
	private void listener(){
		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		searchEdTxt.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed, and true is returned for it even when the
				// text is empty; other actions return false and get their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String text = searchEdTxt.getText().toString();
					if(!text.equals("") || text.equals(null)){
						//close keyboard
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden before the listener is told about the search.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
						searchTopBarListener.onData(text, "search");
					}
					
					return true;
					}
				return false;
				
			}});
	}

	private void textSetting(TextView text, int textSize, int color) {
		text.setTextColor(color);
		int padding = 0;
		text.setPadding(padding, padding, padding, 0);
		text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		Paint p = text.getPaint();
		p.setTextSize(textSize);

	}

	@Override
	public void onClick(View v) {
		if(searchTopBarListener!=null){
			// Back reports an empty text; search reports the field's text only when it is
			// non-empty, so with an empty field the button does nothing.
			if(v.equals(backBtn)){
				searchTopBarListener.onData("", "back");
			}else if(v.equals(searchBtn)){
				String text =  searchEdTxt.getText().toString();
				if(!text.equals(""))searchTopBarListener.onData(text, "search");
			}
		}
		
	}



	public void setOnSearchTopBarListener(OnSearchTopBarListener listener) {
		this.searchTopBarListener = listener;

	}
}
