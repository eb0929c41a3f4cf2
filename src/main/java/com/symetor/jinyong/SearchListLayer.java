/*
 * Shows search results as a grid of book cells and reports taps back to a listener. refreshLayer
 * tears down the previous grid, copies the given rows into dataCache and builds a new MyGridView
 * whose callbacks read that cache by index. Each row is a string map whose version, bookid, title,
 * price and des values pick the icon, background and text of a cell. A tap becomes an onData call
 * carrying the book id and a new_select or old_select type, so nothing is reported until
 * setOnSearchListListener has been called.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.Values;
import com.symetor.jinyong.widgets.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchListLayer extends FrameLayout {
	//Model
	private HashMap<String, String> map;
	//Widgets
	private MyGridView myGridView;
	//Data
	private ArrayList<HashMap<String, String>> dataCache = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> downloadCache = new HashMap<String, String>();
	//Others
	private BitmapCache bitmapCache;
	private Handler handler = new Handler();
	//V1
	private Integer[] iconList = { R.raw.icon_list_01, R.raw.icon_list_02,
			R.raw.icon_list_03, R.raw.icon_list_04, R.raw.icon_list_05,
			R.raw.icon_list_06, R.raw.icon_list_07, R.raw.icon_list_08,
			R.raw.icon_list_09, R.raw.icon_list_10, R.raw.icon_list_11,
			R.raw.icon_list_12 };
	//V2
	private Integer[] iconNewList = { R.raw.icon_list_new_01,
			R.raw.icon_list_new_02, R.raw.icon_list_new_03,
			R.raw.icon_list_new_04, R.raw.icon_list_new_05,
			R.raw.icon_list_new_06, R.raw.icon_list_new_07,
			R.raw.icon_list_new_08, R.raw.icon_list_new_09,
			R.raw.icon_list_new_10, R.raw.icon_list_new_11,
			R.raw.icon_list_new_12 };
	
	/**
	 * Cell backgrounds alternate by index: even indexes use the first entry, odd indexes the
	 * second, so index 0 gets main_list_odd and index 1 gets main_list_even.
	 */
	private Integer[] bgList = { R.raw.main_list_odd, R.raw.main_list_even };
	// Listener
	private OnSearchListListener searchListListener = null;

	public interface OnSearchListListener {
		public void onData(int row, String bookId, String selectedType);
	}

	public SearchListLayer(Context context) {
		super(context);
		this.setBackgroundColor(Color.WHITE);
		bitmapCache = new BitmapCache();
	}

	/**
	 * Empties the cache and drops all child views, then releases the grid and the bitmap cache;
	 * refreshLayer calls this first so each refresh starts from an empty layer.
	 */
	public void destroy() {
		this.setBackground(null);
		dataCache.clear();
		this.removeAllViews();
		if(myGridView!=null)myGridView.destroy();
		if(bitmapCache!=null)bitmapCache.destroy();
	}

	public void refreshLayer(ArrayList<HashMap<String, String>> data) {
		destroy();
		// Copies the list itself, so later changes to the caller's list don't alter the cells,
		// although the row maps are still shared with the caller.
		dataCache = new ArrayList<HashMap<String, String>>(data);
		setupWidgets();
	}

	private void setupWidgets() {
		this.setBackgroundColor(Color.rgb(244, 241, 224));
		myGridView = new MyGridView(getContext());
		this.addView(myGridView);
		myGridView.setOnMyGridListener(new MyGridView.OnMyGridListener() {

			@Override
			public void gridClicked(MyGridView gird, int index) {
				if (searchListListener != null) {
					// Rows whose version is neither new nor old send no callback, and row is
					// always passed as 0; every row needs a version key, or equals is called on
					// null.
					if(dataCache.get(index).get("version").equals("new")){
						searchListListener.onData(
								0,
								dataCache.get(index).get("bookid"),
								"new_select");
					}else if(dataCache.get(index).get("version").equals("old")){
						searchListListener.onData(
								0,
								dataCache.get(index).get("bookid"),
								"old_select");
					}
					
					
				}
			}

			@Override
			public FrameLayout getView(int index) {
				FrameLayout cell = new FrameLayout(getContext());
				// Indexes past the end of the cached rows get an empty cell instead of an
				// exception.
				if (dataCache != null && dataCache.size() > index) {
					if(index%2==0){
						cell.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), bgList[0])));
					}else{
						cell.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), bgList[1])));
					}

					//Loading Image
					FrameLayout loadingLayout = new FrameLayout(getContext());
					loadingLayout.setBackgroundColor(Color.parseColor("#a0000000"));
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceInfo.size(70),DeviceInfo.size(70), Gravity.CENTER);
					ProgressBar progressBar = new ProgressBar(getContext());
					progressBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					loadingLayout.addView(progressBar,params);
					
					
					ImageView iconImg = new ImageView(getContext());
					if(dataCache.get(index).get("version").equals("new")){
						// bookid is parsed as a number and shifted to a zero-based index, so
						// bookid 3 picks iconNewList[2], the new_03 icon; a non-numeric id throws
						// NumberFormatException, and an id outside 1 to 12 indexes past the array.
						int iconNum = Integer.parseInt(dataCache.get(index).get("bookid"))-1;
						iconImg.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), iconNewList[iconNum])));
					}else if(dataCache.get(index).get("version").equals("old")){
						int iconNum = Integer.parseInt(dataCache.get(index).get("bookid"))-1;
						iconImg.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), iconList[iconNum])));
					}
					
					
					// The icon is a scaled 210 square placed 20 from the left, and the text block
					// below starts 250 in, which leaves 20 between them.
					FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(DeviceInfo.size(210),DeviceInfo.size(210), Gravity.CENTER_VERTICAL);
					iconParams.setMargins(DeviceInfo.size(20), 0, 0, 0);
					cell.addView(iconImg,iconParams);
					
					String name = dataCache.get(index).get("title");
					String nameVersion = dataCache.get(index).get("version");
					// Fills the %%type%% placeholder in the title with the version label; any
					// version other than new gets the first-version label.
					if(nameVersion.equals("new")){
						name = name.replace("%%type%%", getContext().getString(R.string.book_v2));//version2 ver
					}else{
						name = name.replace("%%type%%", getContext().getString(R.string.book_v1));//version1 ver
					}
					String priceUsd = dataCache.get(index).get("price_usd");
					String priceRmb = dataCache.get(index).get("price_rmb");
					String des = dataCache.get(index).get("des");
					
					LinearLayout textLayer = txtLayer(name, priceUsd, priceRmb, des);
					FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
					textParams.setMargins(DeviceInfo.size(250), DeviceInfo.size(20), DeviceInfo.size(20), DeviceInfo.size(20));
					cell.addView(textLayer,textParams);
					
					String isBought = dataCache.get(index).get("is_bought");
				}
				return cell;
			}

			@Override
			public void removeView(int index) {
			}

			@Override
			public void gridTouched(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					// A finger lift becomes performClick on the touched view, which is how taps
					// reach gridClicked; all other actions are ignored.
					v.performClick();
					break;
				}
			}
		});
		int land = DeviceInfo.SCREEN_WIDTH / 1;
		int col = DeviceInfo.size(250);
		myGridView.setGridPadding(0);
		// Hands the grid its row count, the full screen width and the scaled 250 held in col.
		myGridView.setGridSize(1, dataCache.size(), DeviceInfo.SCREEN_WIDTH, col);
	}
	
	/**
	 * Stacks the title, one price line and the description vertically; txtSetting caps each text
	 * at two lines, and the title and description end in an ellipsis.
	 */
	private LinearLayout txtLayer(String name, String priceUsd, String priceRmb, String des){
		LinearLayout textLayer = new LinearLayout(getContext());
		textLayer.setOrientation(LinearLayout.VERTICAL);
		
		TextView nameText = new TextView(getContext());
		txtSetting(nameText, DeviceInfo.size(40),Color.parseColor("#462E19"), true);
		LinearLayout.LayoutParams nameTxtParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		nameText.setEllipsize(TextUtils.TruncateAt.END);
		textLayer.addView(nameText, nameTxtParams);
		nameText.setText(name);
		
		LinearLayout priceLayer = new LinearLayout(getContext());
		priceLayer.setGravity(Gravity.BOTTOM);
		priceLayer.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView usdTag = new TextView(getContext());
		txtSetting(usdTag, DeviceInfo.size(30),Color.parseColor("#462E19"), true);
		usdTag.setText(getContext().getString(R.string.price_usd_str));
		TextView usdTxt = new TextView(getContext());
		txtSetting(usdTxt, DeviceInfo.size(42),Color.parseColor("#FC830D"), true);
		
		TextView rmbTag = new TextView(getContext());
		txtSetting(rmbTag, DeviceInfo.size(30),Color.parseColor("#462E19"), true);
		rmbTag.setText(getContext().getString(R.string.price_rmb_str));
		TextView rmbTxt = new TextView(getContext());
		txtSetting(rmbTxt, DeviceInfo.size(42),Color.parseColor("#FC830D"), true);
		
		// Only one currency is shown: the cht language setting shows USD and every other value
		// shows RMB, but both price texts are still filled below.
		if(Values.language.equals("cht")){
			priceLayer.addView(usdTag);
			priceLayer.addView(usdTxt);
		}else{
			priceLayer.addView(rmbTag);
			priceLayer.addView(rmbTxt);
		}
		textLayer.addView(priceLayer);
		rmbTxt.setText(" ¥"+priceRmb);
		usdTxt.setText(" $"+priceUsd);
		
		
		TextView subText = new TextView(getContext());
		txtSetting(subText, DeviceInfo.size(35),Color.parseColor("#462E19"), false);
		
		subText.setEllipsize(TextUtils.TruncateAt.END);
		textLayer.addView(subText);
		subText.setText(des);
		return textLayer;
	}

	/**
	 * Size and bold are set straight on the TextView's Paint, so textSize is taken as pixels, as
	 * DeviceInfo.size returns them.
	 */
	private void txtSetting(TextView text, int textSize, int color, boolean bold) {
		text.setMaxLines(2);
		text.setTextColor(color);
		int padding = 0;
		text.setPadding(padding, padding, padding, 0);
		text.setGravity(Gravity.START);
		Paint p = text.getPaint();
		p.setTextSize(textSize);
		if(bold)p.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
	}

	public void setOnSearchListListener(OnSearchListListener listener) {
		this.searchListListener = listener;

	}
}
