/*
 * Shows a single top bar with one of twelve book title images on the left and a back button on the
 * right. The constructor's position picks the title image. init creates the views, draws them from
 * one BitmapCache and wires the back button, whose click is the bar's only event, sent as "back"
 * to the registered listener. destroy detaches the views before destroying the cache.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

public class TypeTopBar extends FrameLayout implements View.OnClickListener{
    private BitmapCache bitmapCache;
    private FrameLayout firstBar;
    private Button bookTitleBtn,backBtn;

    /**
     * Indexed by the constructor's position, so valid positions are 0 to 11; for example, 0 shows
     * sub_book_title_01. Any value outside that range throws ArrayIndexOutOfBoundsException while
     * the bar is being built.
     */
    private Integer[] res = new Integer[]{R.raw.sub_book_title_01,R.raw.sub_book_title_02,R.raw.sub_book_title_03,R.raw.sub_book_title_04
            ,R.raw.sub_book_title_05,R.raw.sub_book_title_06,R.raw.sub_book_title_07,R.raw.sub_book_title_08
            ,R.raw.sub_book_title_09,R.raw.sub_book_title_10,R.raw.sub_book_title_11,R.raw.sub_book_title_12,};

    public TypeTopBar(Context context,int position) {
        super(context);
        init(position);
    }

    public void destroy(){
        setBackground(null);
        removeAllViews();
        if(bitmapCache != null){
            bitmapCache.destroy();
        }
    }

    private void init(int position){
        setupWidgets();
        drawView(position);
        listener();
    }


    private void setupWidgets(){
        bitmapCache = new BitmapCache();
        firstBar = new FrameLayout(getContext());
        bookTitleBtn = new Button(getContext());
        backBtn = new Button(getContext());

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DeviceInfo.size(110),Gravity.START|Gravity.TOP);
        addView(firstBar,params);

        // The title is size(480) wide at the left, and the back button is a size(110) square at
        // the right, both inside a size(110)-tall bar.
        params = new LayoutParams(DeviceInfo.size(480),DeviceInfo.size(110),Gravity.START|Gravity.TOP);
        firstBar.addView(bookTitleBtn,params);


        params = new LayoutParams(DeviceInfo.size(110),DeviceInfo.size(110),Gravity.END|Gravity.TOP);
        firstBar.addView(backBtn,params);

    }

    private void drawView(int position){
        firstBar.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_bg_top)));
        bookTitleBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),res[position])));
        backBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.btn_back)));

    }

    /**
     * Only the back button gets a click listener, so tapping the title reports nothing.
     */
    private void listener(){
        backBtn.setOnClickListener(this);
    }

    private void textSetting(TextView txt, int textSize, int txtColor){
        txt.setTextColor(txtColor);
        txt.setPadding(0,0,0,0);
        txt.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        txt.getPaint().setTextSize(textSize);
    }



    @Override
    public void onClick(View v) {
        // Without a listener, back taps are ignored; with one, the order argument is always an
        // empty string.
        if(typeTopBarListener != null){
            if(v.equals(backBtn)){
                typeTopBarListener.onData("","back");
            }
        }
    }


    private OnTypeTopBarListener typeTopBarListener = null;

    public interface OnTypeTopBarListener{
        public void onData(String order,String type);
    }

    public void setOnTypeTopBarListener(OnTypeTopBarListener typeTopBarListener) {
        this.typeTopBarListener = typeTopBarListener;
    }
}
