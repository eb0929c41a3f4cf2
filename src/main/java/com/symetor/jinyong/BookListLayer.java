/*
 * Builds and refreshes a scrolling list of book rows from a list of string maps, one map per book.
 * refreshLayer copies the data and calls setupWidgets, which puts a fresh MyGridView on top of the
 * old one and removes the old grid after a short delay. The grid asks getView for each row; the
 * row shows a cover chosen by the book's numeric id, a text column made by txtLayer, and a bought
 * badge when flagged. Taps are sent to the registered OnBookListListener with the row's book id,
 * and touches are passed on to IndexActivity's scroll menu.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class BookListLayer extends FrameLayout {

    /**
     * Row data read by getView and gridClicked; each map may hold the keys bookid, title,
     * price_usd, price_rmb, des and is_bought, and each list index is a grid position.
     */
    private ArrayList<HashMap<String, String>> dataCache = new ArrayList<>();
    private MyGridView myGridView;
    private Handler handler;

    /**
     * Cover images indexed by book id minus one, so ids must lie in 1..12; the new-version list
     * below uses the same indexing.
     */
    private Integer[] iconList = {
            R.raw.icon_list_01,
            R.raw.icon_list_02,
            R.raw.icon_list_03,
            R.raw.icon_list_04,
            R.raw.icon_list_05,
            R.raw.icon_list_06,
            R.raw.icon_list_07,
            R.raw.icon_list_08,
            R.raw.icon_list_09,
            R.raw.icon_list_10,
            R.raw.icon_list_11,
            R.raw.icon_list_12,
    };
    private Integer[] iconNewList = {
            R.raw.icon_list_new_01,
            R.raw.icon_list_new_02,
            R.raw.icon_list_new_03,
            R.raw.icon_list_new_04,
            R.raw.icon_list_new_05,
            R.raw.icon_list_new_06,
            R.raw.icon_list_new_07,
            R.raw.icon_list_new_08,
            R.raw.icon_list_new_09,
            R.raw.icon_list_new_10,
            R.raw.icon_list_new_11,
            R.raw.icon_list_new_12,
    };
    /**
     * Row backgrounds: entry 0 for even grid positions, entry 1 for odd ones.
     */
    private Integer[] bgList = {
            R.raw.main_list_odd,
            R.raw.main_list_even,
    };
    private BitmapCache bitmapCache;

    public interface OnBookListListener {
        public void onData(int index, String content, String type);
    }

    private OnBookListListener bookListListener = null;

    /**
     * The white background lasts only until the first refreshLayer, which switches to a beige
     * colour.
     */
    public BookListLayer(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        bitmapCache = new BitmapCache();
    }

    public void refreshLayer(ArrayList<HashMap<String, String>> arrayList, boolean isNew) {
        // Copies the list so that later changes to the caller's list do not shift rows under the
        // grid; the maps themselves are shared.
        dataCache = new ArrayList<>(arrayList);
        setupWidgets(isNew);
    }

    /**
     * Stacks the title, one price line and the description vertically; title and description are
     * cut to two lines with an ellipsis at the end.
     */
    private LinearLayout txtLayer(String title, String price_usd, String price_rmb, String des) {
        LinearLayout layer = new LinearLayout(getContext());
        layer.setOrientation(LinearLayout.VERTICAL);

        TextView txt00 = new TextView(getContext());
        txtSetting(txt00,DeviceInfo.size(40),Color.parseColor("#462E19"),true);
        LinearLayout.LayoutParams params00 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        txt00.setEllipsize(TextUtils.TruncateAt.END);
        layer.addView(txt00, params00);
        txt00.setText(title);

        LinearLayout priceLayer = new LinearLayout(getContext());
        priceLayer.setGravity(Gravity.BOTTOM);
        priceLayer.setOrientation(LinearLayout.HORIZONTAL);

        TextView txt10 = new TextView(getContext());
        txtSetting(txt10,DeviceInfo.size(30),Color.parseColor("#462E19"),true);
        txt10.setText(getContext().getString(R.string.price_usd_str));

        TextView txt11 = new TextView(getContext());
        txtSetting(txt11,DeviceInfo.size(42),Color.parseColor("#FC830D"),true);

        TextView txt20 = new TextView(getContext());
        txtSetting(txt20,DeviceInfo.size(30),Color.parseColor("#462E19"),true);
        txt20.setText(getContext().getString(R.string.price_rmb_str));

        TextView txt21 = new TextView(getContext());
        txtSetting(txt21,DeviceInfo.size(42),Color.parseColor("#FC830D"),true);

        // Only one price pair is shown: USD when Values.language is "cht", RMB otherwise, although
        // both prices are formatted below.
        if (Values.language.equals("cht")) {
            priceLayer.addView(txt10);
            priceLayer.addView(txt11);
        } else {
            priceLayer.addView(txt20);
            priceLayer.addView(txt21);
        }
        layer.addView(priceLayer);
        // A null price prints as " $null" or " ¥null", since string concatenation turns null into
        // text.
        txt11.setText(" $" + price_usd);
        txt21.setText(" ¥" + price_rmb);

        TextView txt12 = new TextView(getContext());
        txtSetting(txt12,DeviceInfo.size(35),Color.parseColor("#462E19"),false);
        txt12.setEllipsize(TextUtils.TruncateAt.END);
        layer.addView(txt12);
        txt12.setText(des);
        return layer;
    }
    /**
     * Sets size and typeface on the view's Paint, so the size is in raw pixels as returned by
     * DeviceInfo.size rather than scaled sp units.
     */
    private void txtSetting(TextView txt, int size, int color, boolean isBold) {
        txt.setMaxLines(2);
        txt.setTextColor(color);
        txt.setPadding(0, 0, 0, 0);
        txt.setGravity(Gravity.START);
        Paint p=txt.getPaint();
        p.setTextSize(size);
        if (isBold) {
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD ));
        }
    }
    /**
     * Each call adds a new grid instead of reusing the old one, so the previous grid stays visible
     * until the delayed runnable at the end removes it.
     */
    private void setupWidgets(boolean isNew) {
        this.setBackgroundColor(Color.rgb(244,241,224));

        final MyGridView lastGridView = myGridView;

        myGridView = new MyGridView(getContext());
        addView(myGridView);
        myGridView.setOnMyGridListener(new MyGridView.OnMyGridListener() {
            @Override
            public void gridClicked(MyGridView mGGridView, int fcLayerIndex) {
                if (bookListListener != null) {
                    if (isNew) {
                        bookListListener.onData(0, dataCache.get(fcLayerIndex).get("bookid"), "new_select");
                    } else {
                        bookListListener.onData(0, dataCache.get(fcLayerIndex).get("bookid"), "old_select");
                    }
                }
            }
            @Override
            public FrameLayout getView(final int index) {
                FrameLayout temp = new FrameLayout(getContext());
                // Positions past the end of dataCache get an empty FrameLayout rather than
                // throwing.
                if (dataCache != null && dataCache.size() > index) {
                    if (index % 2 == 0) {
                        temp.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(),bgList[0])));
                    } else {
                        temp.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(),bgList[1])));
                    }
                    FrameLayout tempF = new FrameLayout(getContext());
                    tempF.setBackgroundColor(Color.parseColor("#a0000000"));
                    LayoutParams lp = new LayoutParams(DeviceInfo.size(70),DeviceInfo.size(70),Gravity.CENTER);
                    ProgressBar pb = new ProgressBar(getContext());
                    pb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    tempF.addView(pb, lp);

                    ImageView iv = new ImageView(getContext());
                    if (isNew) {
                        // For example, bookid "3" gives n0 = 2 and picks icon_list_new_03; a
                        // non-numeric id throws NumberFormatException and an id outside 1..12
                        // overruns the array.
                        int n0 = Integer.parseInt(dataCache.get(index).get("bookid"))-1;
                        iv.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(),iconNewList[n0])));
                    } else {
                        int n0 = Integer.parseInt(dataCache.get(index).get("bookid"))-1;
                        iv.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(),iconList[n0])));
                    }
                    // Cover is 210 units square, 20 units from the left edge; the text layer's
                    // 250-unit left margin below clears this 230-unit span with 20 to spare.
                    LayoutParams ivLp = new LayoutParams(DeviceInfo.size(210), DeviceInfo.size(210),Gravity.CENTER_VERTICAL);
                    ivLp.setMargins(DeviceInfo.size(20),0,0,0);
                    temp.addView(iv, ivLp);

                    String title = dataCache.get(index).get("title");

                    // The "%%type%%" marker in a title is replaced by the version label string
                    // matching isNew.
                    if (title != null) {
                        if (isNew) {
                            title = title.replace("%%type%%",getContext().getString(R.string.book_v2));
                        } else {
                            title = title.replace("%%type%%",getContext().getString(R.string.book_v1));
                        }
                    }
                    String price_usd = dataCache.get(index).get("price_usd");
                    String price_rmb = dataCache.get(index).get("price_rmb");
                    String des = dataCache.get(index).get("des");
                    LinearLayout layer = txtLayer(title,price_usd,price_rmb,des);
                    lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(DeviceInfo.size(250), DeviceInfo.size(20), DeviceInfo.size(20), DeviceInfo.size(20));
                    temp.addView(layer, lp);

                    //此書是否已經購買
                    String is_bought = dataCache.get(index).get("is_bought");
                    if (is_bought != null && is_bought.equals("1")) {
                        Bitmap bitmap = bitmapCache.getBitmapFromRaw(getContext(),R.raw.icon_list_bought);
                        ImageView iv2 = new ImageView(getContext());
                        iv2.setBackground(new BitmapDrawable(getResources(), bitmap));
                        // Reuses the cover's layout params, so the bought badge is drawn over the
                        // cover at the same size and position.
                        temp.addView(iv2, ivLp);
                    }
                }
                return temp;
            }

            @Override
            public void removeView(int viewPosition) {}

            @Override
            public void gridTouched(View v, MotionEvent event) {
                IndexActivity.scrollMenu.scrollable(v,event);
            }
        });

        // Each row is 250 scaled units tall, enough for the 210-unit cover and the text layer's
        // 20-unit top and bottom margins.
        int itemHeight = DeviceInfo.size(250);
        myGridView.setGridPadding(0);
        myGridView.setGridSize(1, dataCache.size(), DeviceInfo.SCREEN_WIDTH, itemHeight);

        // The new Handler is bound to the calling thread's looper, so the removal below runs on
        // the UI thread after the new grid has been added.
        handler = new Handler();
        Runnable mLongPressed = new Runnable() {
            @Override
            public void run() {
                // On the first refresh there is no earlier grid, so nothing is removed.
                if (lastGridView != null) {
                    lastGridView.destroy();
                    removeView(lastGridView);
                }
            }
        };
        handler.postDelayed(mLongPressed,100);
    }

    public void setOnBookListListener(OnBookListListener listener) {
        bookListListener = listener;
    }

    public void destroy() {}
}
