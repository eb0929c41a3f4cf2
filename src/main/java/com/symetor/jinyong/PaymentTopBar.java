/*
 * Builds a fixed-height payment header: a bar holding a title image at the start and a back button
 * at the end, all drawn from raw bitmaps kept in one BitmapCache. The constructor creates the
 * widgets, then loads their images, then wires the click handler. A back tap reaches whoever
 * registered through setOnPaymentTopBarListener. destroy() clears the background and the children
 * and releases the cache, so the bar is not meant to be drawn again afterwards.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

public class PaymentTopBar extends FrameLayout implements View.OnClickListener {

    /**
     * Null until setOnPaymentTopBarListener is called; while it is null, onClick drops every
     * click.
     */
    private OnPaymentTopBarListener paymentTopBarListener = null;
    private BitmapCache bitmapCache;

    private FrameLayout firstBar;
    private Button bookTitleBtn;
    private Button backBtn;


    public PaymentTopBar(Context context) {
        super(context);

        init();

    }


    public void destroy(){

        setBackground(null);
        removeAllViews();

        if(bitmapCache!=null){
            bitmapCache.destroy();
        }
    }

    /**
     * setupWidgets must run first, because drawView and listener dereference the views and the
     * cache that it creates.
     */
    private void init(){

        setupWidgets();
        drawView();
        listener();

    }

    private void setupWidgets(){

        bitmapCache = new BitmapCache();

        firstBar = new FrameLayout(getContext());
        bookTitleBtn = new Button(getContext());
        backBtn = new Button(getContext());

        FrameLayout.LayoutParams l1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceInfo.size(110), Gravity.START|Gravity.TOP);
        addView(firstBar, l1);

        // The title is 480 wide at the start and the back button is a 110 square at the end, both
        // DeviceInfo-scaled, so the two only overlap when the bar is narrower than 590 scaled
        // units.
        FrameLayout.LayoutParams l2 = new FrameLayout.LayoutParams(DeviceInfo.size(480), DeviceInfo.size(110), Gravity.START|Gravity.TOP);
        firstBar.addView(bookTitleBtn, l2);


        FrameLayout.LayoutParams l3 = new FrameLayout.LayoutParams(DeviceInfo.size(110), DeviceInfo.size(110), Gravity.END|Gravity.TOP);
        firstBar.addView(backBtn, l3);

    }




    private void drawView(){

        firstBar.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.top_menu_bg_top)));
        bookTitleBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.title_payment)));
        backBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.btn_back)));

    }

    private void listener(){

        backBtn.setOnClickListener(this);

    }

    private void textSetting(TextView txt, int size, int color){

        txt.setTextColor(color);
        txt.setPadding(0, 0, 0, 0);
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txt.getPaint().setTextSize(size);

    }


    @Override
    public void onClick(View v) {

        // Only the back button has this class as its click listener, and it always reports an
        // empty data string with action "back".
        if(paymentTopBarListener!=null){

            if(v.equals(backBtn)){
                paymentTopBarListener.onData("", "back");
            }

        }

    }



    public interface OnPaymentTopBarListener {
        public void onData(String data, String action);
    }

    public void setOnPaymentTopBarListener(OnPaymentTopBarListener listener) {
        this.paymentTopBarListener = listener;
    }




}
