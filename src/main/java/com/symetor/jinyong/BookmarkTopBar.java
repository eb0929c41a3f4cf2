/*
 * Lays out a 110-unit-high bar whose background and two buttons are raw bitmaps from the bar's own
 * BitmapCache. The title button spans the first 480 units, and the back button is a 110-unit
 * square at the end. A back tap is the only event passed on, as onData with an empty type and
 * "back". The owner calls destroy when done, which also releases the cached bitmaps.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

/** Top bar of the bookmarks screen: its title at the left, back at the right. */
public class BookmarkTopBar extends FrameLayout implements View.OnClickListener {
    private OnBookmarkTopBarListener bookmarkTopBarListener = null;
    private BitmapCache bitmapCache;
    private Button backBtn;

    public interface OnBookmarkTopBarListener {
        public void onData(String type, String value);
    }

    public BookmarkTopBar(Context context) {
        super(context);
        bitmapCache = new BitmapCache();

        FrameLayout firstBar = new FrameLayout(getContext());
        Button titleBtn = new Button(getContext());
        backBtn = new Button(getContext());
        addView(firstBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceInfo.size(110), Gravity.START | Gravity.TOP));
        firstBar.addView(titleBtn, new FrameLayout.LayoutParams(DeviceInfo.size(480),
                DeviceInfo.size(110), Gravity.START | Gravity.TOP));
        firstBar.addView(backBtn, new FrameLayout.LayoutParams(DeviceInfo.size(110),
                DeviceInfo.size(110), Gravity.END | Gravity.TOP));

        firstBar.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), R.raw.top_menu_bg_top)));
        titleBtn.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), R.raw.title_bookmark)));
        backBtn.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), R.raw.btn_back)));
        // Only the back button gets a listener; the title button shows its image and does nothing
        // when tapped.
        backBtn.setOnClickListener(this);
    }

    public void destroy() {
        // The background and child views are cleared before the cache is destroyed, so no attached
        // view is left drawing a released bitmap.
        setBackground(null);
        removeAllViews();

        if (bitmapCache != null)
            bitmapCache.destroy();
    }

    @Override
    public void onClick(View v) {
        if (bookmarkTopBarListener != null && v.equals(backBtn))
            bookmarkTopBarListener.onData("", "back");
    }

    public void setOnBookmarkTopBarListener(OnBookmarkTopBarListener listener) {
        this.bookmarkTopBarListener = listener;
    }
}
