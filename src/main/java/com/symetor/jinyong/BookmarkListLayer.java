/*
 * Shows bookmarks as a one-column grid on a cream background, and rebuilds the whole grid on each
 * refreshLayer call. Each row resolves its book's number through the "save_id" preference list,
 * both to pick a cover icon and to report clicks. A row whose number can't be resolved still shows
 * its text but sends nothing on click. All bitmaps come from one BitmapCache held by the layer.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydenix.ereader.pf.Bookmark;
import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.widgets.MyGridView;

import java.util.ArrayList;

/**
 * The bookmarks screen's list: a row per bookmark with its book's cover, title, text and date.
 * A tapped row names its bookmark and the number n of the book's file n.epub.
 */
public class BookmarkListLayer extends FrameLayout {
    /**
     * Copy of the last list given to refreshLayer; the grid callbacks index into it, so later
     * edits to the caller's list don't shift the rows.
     */
    private ArrayList<Bookmark> dataCache = new ArrayList<>();
    private MyGridView myGridView;
    private BitmapCache bitmapCache = new BitmapCache();
    private OnBookmarkListListener bookmarkListListener = null;

    /**
     * Indexed directly by the book number n, so only n from 0 to 23 gets a cover; any other value
     * leaves the row without an image.
     */
    private Integer[] iconList = {R.raw.icon_list_01, R.raw.icon_list_02, R.raw.icon_list_03,
            R.raw.icon_list_04, R.raw.icon_list_05, R.raw.icon_list_06, R.raw.icon_list_07,
            R.raw.icon_list_08, R.raw.icon_list_09, R.raw.icon_list_10, R.raw.icon_list_11,
            R.raw.icon_list_12, R.raw.icon_list_new_01, R.raw.icon_list_new_02,
            R.raw.icon_list_new_03, R.raw.icon_list_new_04, R.raw.icon_list_new_05,
            R.raw.icon_list_new_06, R.raw.icon_list_new_07, R.raw.icon_list_new_08,
            R.raw.icon_list_new_09, R.raw.icon_list_new_10, R.raw.icon_list_new_11,
            R.raw.icon_list_new_12};
    /**
     * Alternates by row parity: even indexes get the first background, odd indexes the second.
     */
    private Integer[] bgList = {R.raw.main_list_odd, R.raw.main_list_even};

    public interface OnBookmarkListListener {
        public void onData(Bookmark bookmark, Integer bookName);
    }

    public BookmarkListLayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(244, 241, 224));
    }

    /**
     * The reader's book id is the book's 1-based slot in the "save_id" list, whose entries are
     * "<slot-1>,<n>" (BookTypeActivity.goToReader).
     */
    private Integer bookName(Bookmark bookmark) {
        ArrayList<String> saveId = JsonPref.getStringArrayPref(getContext(), "save_id");
        // Example: book id 3 reads entry 2; if save_id is ["0,5","1,7","2,11"], that entry is
        // "2,11" and the method returns 11. Only the slot is range-checked; the entry's format is
        // taken as given.
        int slot = (int) bookmark.getBookId() - 1;
        if (slot < 0 || slot >= saveId.size())
            return null;
        return Integer.valueOf(saveId.get(slot).split(",")[1]);
    }

    public void refreshLayer(ArrayList<Bookmark> list) {
        dataCache = new ArrayList<>(list);
        // The old grid is destroyed and removed before a new one is made, so the layer holds one
        // grid at a time.
        if (myGridView != null) {
            myGridView.destroy();
            removeView(myGridView);
        }
        myGridView = new MyGridView(getContext());
        addView(myGridView);
        myGridView.setOnMyGridListener(new MyGridView.OnMyGridListener() {
            @Override
            public void gridClicked(MyGridView grid, int index) {
                Bookmark bookmark = dataCache.get(index);
                Integer name = bookName(bookmark);
                // Clicks are dropped when the book number can't be resolved, and also when no
                // listener has been set.
                if (bookmarkListListener != null && name != null)
                    bookmarkListListener.onData(bookmark, name);
            }

            @Override
            public FrameLayout getView(int index) {
                FrameLayout row = new FrameLayout(getContext());
                // Guards an index past the list; such a cell comes back as an empty, unstyled row.
                if (index >= dataCache.size())
                    return row;
                Bookmark bookmark = dataCache.get(index);
                row.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), bgList[index % 2])));
                Integer name = bookName(bookmark);
                if (name != null && name >= 0 && name < iconList.length) {
                    ImageView cover = new ImageView(getContext());
                    cover.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), iconList[name])));
                    // The cover is 210 units square with a 20-unit left margin. The text block's
                    // 250-unit left margin clears it exactly (20 + 210 + 20).
                    LayoutParams coverLp = new LayoutParams(DeviceInfo.size(210), DeviceInfo.size(210), Gravity.CENTER_VERTICAL);
                    coverLp.setMargins(DeviceInfo.size(20), 0, 0, 0);
                    row.addView(cover, coverLp);
                }
                LinearLayout texts = new LinearLayout(getContext());
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.addView(text(bookmark.getBookTitle(), 45, Color.parseColor("#7D410A")));
                texts.addView(text(bookmark.getText(), 35, Color.parseColor("#462E19")));
                texts.addView(text(DateFormat.format("yyyy-MM-dd kk:mm", bookmark.getDate(Bookmark.DateType.Creation)).toString(),
                        30, Color.GRAY));
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(DeviceInfo.size(250), DeviceInfo.size(20), DeviceInfo.size(20), DeviceInfo.size(20));
                row.addView(texts, lp);
                return row;
            }

            @Override
            public void removeView(int index) {
            }

            @Override
            public void gridTouched(View v, MotionEvent event) {
                // Only ACTION_UP calls performClick, so a touch counts once, when the finger
                // lifts.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.performClick();
            }
        });
        myGridView.setGridPadding(0);
        // One column and one row per bookmark, each as wide as the screen and 250 units high. An
        // empty list gives a grid with no rows.
        myGridView.setGridSize(1, dataCache.size(), DeviceInfo.SCREEN_WIDTH, DeviceInfo.size(250));
    }

    private TextView text(String value, int size, int color) {
        TextView txt = new TextView(getContext());
        txt.setMaxLines(1);
        txt.setEllipsize(TextUtils.TruncateAt.END);
        txt.setTextColor(color);
        // The size is scaled by DeviceInfo.size and set in pixels on the paint, so it doesn't
        // follow the system font scale.
        txt.getPaint().setTextSize(DeviceInfo.size(size));
        txt.setText(value);
        return txt;
    }

    public void setOnBookmarkListListener(OnBookmarkListListener listener) {
        bookmarkListListener = listener;
    }
}
