/*
 * Shows a two-column grid of book cards, each drawn from a raw image chosen by its bookid, with a
 * badge when "is_bought" is "1". refreshLayer copies the list and builds a new MyGridView on top
 * of the old one, which is destroyed and removed 100 ms later. Taps report the bookid to the
 * listener tagged "new_select" or "old_select" by isNew, and touches are passed to
 * IndexActivity.scrollMenu.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.widgets.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class BookGridLayer extends FrameLayout {

	private MyGridView myGridView;
	private ArrayList<HashMap<String, String>> dataCache = new ArrayList<HashMap<String, String>>();
	private Handler handler;

	/**
	 * Indexed by bookid minus one, so bookid must be a number from 1 to 12; anything else throws
	 * in getView.
	 */
	private Integer[] iconList = {
			R.raw.icon_img_01, 
			R.raw.icon_img_02,
			R.raw.icon_img_03,
			R.raw.icon_img_04,
			R.raw.icon_img_05,
			R.raw.icon_img_06,
			R.raw.icon_img_07,
			R.raw.icon_img_08,
			R.raw.icon_img_09,
			R.raw.icon_img_10,
			R.raw.icon_img_11,
			R.raw.icon_img_12 };

	/**
	 * Same indexing as iconList, used when isNew is true.
	 */
	private Integer[] iconNewList = {
			R.raw.icon_img_new_01,
			R.raw.icon_img_new_02,
			R.raw.icon_img_new_03,
			R.raw.icon_img_new_04,
			R.raw.icon_img_new_05,
			R.raw.icon_img_new_06,
			R.raw.icon_img_new_07,
			R.raw.icon_img_new_08,
			R.raw.icon_img_new_09,
			R.raw.icon_img_new_10,
			R.raw.icon_img_new_11,
			R.raw.icon_img_new_12 };

	private BitmapCache bitmapCache;

	/******************************************** -- PUBLIC METHOD -- ************************************/

	public BookGridLayer(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);

		bitmapCache = new BitmapCache();
	}

	public void refreshLayer(ArrayList<HashMap<String, String>> list, final boolean isNew) {
		// Copied, so later changes to the caller's list do not reach the grid.
		dataCache = new ArrayList<HashMap<String, String>>(list);
		setupWidgets(isNew);
	}

	/******************************************** -- SETUP -- ***************************************/

	private void setupWidgets(final boolean isNew) {
		setBackgroundColor(Color.rgb(244, 241, 224));

		// The old grid stays until showView runs, after the new one has been added above it.
		final MyGridView temp_myGridView = myGridView;
		myGridView = new MyGridView(getContext());
		addView(myGridView);

		// Example: with SCREEN_WIDTH 1080 and DeviceInfo.size(60) at 60, card_width is 510 and
		// card_height is (int)(510 * 224 / 434) = 263.
		final int card_width = (DeviceInfo.SCREEN_WIDTH - DeviceInfo.size(60)) / 2;
		final int card_height = (int) (card_width * 224.0f / 434.0f);

		myGridView.setOnMyGridListener(new MyGridView.OnMyGridListener() {

			@Override
			public void gridTouched(final View v, final MotionEvent event) {
				IndexActivity.scrollMenu.scrollable(v, event);				
			}

			@Override
			public void gridClicked(MyGridView v, int position) {
				if (bookGridListener != null) {
					if (isNew) {
						// Position 0 is always passed; the bookid identifies the card.
						bookGridListener.onData(0, dataCache.get(position).get("bookid"), "new_select");	
					}else{
						bookGridListener.onData(0, dataCache.get(position).get("bookid"), "old_select");
					}
				}				
			}

			@Override
			public FrameLayout getView(int position) {
				FrameLayout thumb = new FrameLayout(getContext());
				// Each cell is half the screen wide and 23 scaled units taller than the card.
				thumb.setLayoutParams(new FrameLayout.LayoutParams(DeviceInfo.SCREEN_WIDTH / 2, card_height + DeviceInfo.size(23)));

				if (dataCache != null && dataCache.size() > position) {					
					FrameLayout layout = new FrameLayout(getContext());
					layout.setBackgroundColor(Color.parseColor("#a0000000"));

					FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams(DeviceInfo.size(70), DeviceInfo.size(70), Gravity.CENTER);
					layout.addView(new ProgressBar(getContext()), frameLP);

					ImageView background = new ImageView(getContext());

					if(isNew){
						int icon_index = Integer.parseInt(dataCache.get(position).get("bookid")) - 1;
						background.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), iconNewList[icon_index]) ));	
					}else{
						int icon_index = Integer.parseInt(dataCache.get(position).get("bookid")) - 1;
						background.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), iconList[icon_index]) ));	
					}

					frameLP = new FrameLayout.LayoutParams(card_width, card_height, Gravity.START | Gravity.CENTER_VERTICAL);
					// Even positions form the left column with a left margin of 20, odd ones the
					// right with 10; the first row gets a top margin of 13, later rows 10.
					if (position % 2 == 0) {
						if (position == 0)
							frameLP.setMargins(DeviceInfo.size(20), DeviceInfo.size(13), 0, 0);
						else
							frameLP.setMargins(DeviceInfo.size(20), DeviceInfo.size(10), 0, 0);
					} else {
						if (position == 1) {
							frameLP.setMargins(DeviceInfo.size(10), DeviceInfo.size(13), 0, 0);
						} else {
							frameLP.setMargins(DeviceInfo.size(10), DeviceInfo.size(10), 0, 0);
						}
					}
					thumb.addView(background, frameLP);

					String is_bought = dataCache.get(position).get("is_bought");
					if(is_bought != null && is_bought.equals("1")){
						Bitmap bought = bitmapCache.getBitmapFromRaw(getContext(), R.raw.icon_img_bought);
						ImageView icon_img_bought = new ImageView(getContext());
						icon_img_bought.setBackground(new BitmapDrawable(getResources(), bought));
						// Reusing frameLP puts the badge exactly over the card.
						thumb.addView(icon_img_bought, frameLP);
					}
				}
				return thumb;
			}
			
			@Override
			public void removeView(int position) {
				
			}
		});
		myGridView.setGridPadding(DeviceInfo.size(0));
		myGridView.setGridSize(2, dataCache.size(), DeviceInfo.SCREEN_WIDTH, card_height + DeviceInfo.size(23));

		handler = new Handler();
		Runnable showView = new Runnable() {
			public void run() {
				// On the first refresh there is no old grid, and it is detached only when the new
				// grid's bgLayer is non-null.
				if (temp_myGridView != null) {
					temp_myGridView.destroy();
					if(myGridView.bgLayer != null)
						removeView(temp_myGridView);
				}
			}
		};
		handler.postDelayed(showView, 100);
	}

	/******************************************** -- listeners -- ***************************************/

	private OnBookGridListener bookGridListener = null;

	public void setOnBookGridListener(OnBookGridListener listener) {
		this.bookGridListener = listener;
	}

	public interface OnBookGridListener {
		public void onData(int position, String bookid, String tag);
	}

	public void destroy() {		
	}
}
