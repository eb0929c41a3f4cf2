/*
 * Builds two stacked image bars for a book list screen. The upper bar switches between old and new
 * versions and opens bookmarks, search and settings; the lower bar opens sorting and switches
 * between grid and list views. setupWidgets creates and places every child, drawView gives each
 * child its starting image from one BitmapCache, and listener routes all clicks to this class.
 * init then marks old version and grid as selected. onClick updates the version or format
 * highlight and passes a type string to the single OnTopBarListener, and destroy detaches
 * everything before destroying the cache.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

public class TopBar extends FrameLayout implements View.OnClickListener{
    private BitmapCache bitmapCache;
    private FrameLayout firstBar ,secondBar;
    private Button oldVersionBtn,newVersionBtn,bookMarkBtn,bookSearchBtn,settingBtn,gridBtn,listBtn;
    private ImageView arrIcon,shadowImg;
    private TextView sortByTxt;


    public TopBar(Context context) {
        super(context);
        init();
    }

    public void destroy(){
        setBackground(null);
        removeAllViews();
        if(bitmapCache != null){
            bitmapCache.destroy();
        }
    }

    /**
     * Order matters. The views must exist before drawView and listener use them, and the two
     * select calls come last so their "on" images replace the "off" images that drawView set.
     */
    private void init(){
        setupWidgets();
        drawView();
        listener();
        selectVersion(0);
        selectFormat(0);
    }


    private void setupWidgets(){
        bitmapCache = new BitmapCache();
        firstBar = new FrameLayout(getContext());
        secondBar = new FrameLayout(getContext());
        oldVersionBtn = new Button(getContext());
        newVersionBtn = new Button(getContext());
        bookMarkBtn = new Button(getContext());
        bookSearchBtn = new Button(getContext());
        settingBtn = new Button(getContext());
        gridBtn = new Button(getContext());
        listBtn = new Button(getContext());
        sortByTxt = new TextView(getContext());
        arrIcon = new ImageView(getContext());
        shadowImg = new ImageView(getContext());
        // textSetting zeroes the padding, so the left inset of DeviceInfo.size(45) has to be
        // applied after it.
        textSetting(sortByTxt,DeviceInfo.size(42),Color.parseColor("#7D410A"));
        sortByTxt.setPadding(DeviceInfo.size(45),0,0,0);
        sortByTxt.setText(getContext().getString(R.string.stroke_sort_txt));

        // The upper bar is size(110) tall. The lower bar is size(142) tall and pushed down by a
        // top margin of size(110), so the two stack without overlapping inside this FrameLayout.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DeviceInfo.size(110),Gravity.START|Gravity.TOP);
        addView(firstBar,params);
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DeviceInfo.size(142),Gravity.START|Gravity.TOP);
        params.setMargins(0,DeviceInfo.size(110),0,0);
        addView(secondBar,params);

        // The two version buttons sit side by side at x 0 and size(270), each size(270) wide. The
        // shadow starts one pixel before size(540), the right edge of the new-version button, so
        // it overlaps that edge by a pixel.
        params = new LayoutParams(DeviceInfo.size(50),DeviceInfo.size(110),Gravity.START|Gravity.TOP);
        params.setMargins(DeviceInfo.size(540) - 1,0,0,0);
        firstBar.addView(shadowImg,params);

        params = new LayoutParams(DeviceInfo.size(270),DeviceInfo.size(110),Gravity.START|Gravity.TOP);
        firstBar.addView(oldVersionBtn,params);

        params = new LayoutParams(DeviceInfo.size(270),DeviceInfo.size(110),Gravity.START|Gravity.TOP);
        params.setMargins(DeviceInfo.size(270),0,0,0);
        firstBar.addView(newVersionBtn,params);

        // Three size(110) squares are packed from the right edge: settings at margin 0, search at
        // size(110) and bookmark at size(220).
        params = new LayoutParams(DeviceInfo.size(110),DeviceInfo.size(110),Gravity.END|Gravity.TOP);
        params.setMargins(0,0,DeviceInfo.size(220),0);
        firstBar.addView(bookMarkBtn,params);

        params = new LayoutParams(DeviceInfo.size(110),DeviceInfo.size(110),Gravity.END|Gravity.TOP);
        params.setMargins(0,0,DeviceInfo.size(110),0);
        firstBar.addView(bookSearchBtn,params);

        params = new LayoutParams(DeviceInfo.size(110),DeviceInfo.size(110),Gravity.END|Gravity.TOP);
        firstBar.addView(settingBtn,params);

        params = new LayoutParams(DeviceInfo.size(610),DeviceInfo.size(100),Gravity.START|Gravity.CENTER_VERTICAL);
        params.setMargins(DeviceInfo.size(20),0,0,0);
        secondBar.addView(sortByTxt,params);
        // The arrow sits at a left margin of size(520), inside the sort text area that spans
        // size(20) to size(630), so it overlays the text's right end.
        params = new LayoutParams(DeviceInfo.size(100),DeviceInfo.size(100),Gravity.START|Gravity.CENTER_VERTICAL);
        params.setMargins(DeviceInfo.size(520),0,0,0);
        secondBar.addView(arrIcon,params);

        // Grid and list buttons are each size(136) wide. List spans size(20) to size(156) from the
        // right, and grid ends at size(156), so the two touch.
        params = new LayoutParams(DeviceInfo.size(136),DeviceInfo.size(100),Gravity.END|Gravity.CENTER_VERTICAL);
        params.setMargins(0,0,DeviceInfo.size(156),0);
        secondBar.addView(gridBtn,params);

        params = new LayoutParams(DeviceInfo.size(136),DeviceInfo.size(100),Gravity.END|Gravity.CENTER_VERTICAL);
        params.setMargins(0,0,DeviceInfo.size(20),0);
        secondBar.addView(listBtn,params);
    }

    /**
     * Every control starts with its "off" image; the selected look comes only from selectVersion
     * and selectFormat.
     */
    private void drawView(){
        firstBar.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_bg_top)));
        secondBar.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_bg_btm)));
        oldVersionBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_old_off)));
        newVersionBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_new_off)));
        bookMarkBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_btn_bookmark)));
        bookSearchBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_btn_search)));
        settingBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_btn_more)));
        gridBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_view_icon_off)));
        listBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_view_list_off)));
        sortByTxt.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_search_bg)));
        arrIcon.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_search_arr)));
        shadowImg.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_shadow)));
    }

    private void listener(){
        oldVersionBtn.setOnClickListener(this);
        newVersionBtn.setOnClickListener(this);
        bookMarkBtn.setOnClickListener(this);
        bookSearchBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        gridBtn.setOnClickListener(this);
        listBtn.setOnClickListener(this);
        sortByTxt.setOnClickListener(this);
    }

    /**
     * The size goes straight to the text paint as the value passed in, and padding is cleared so
     * the caller can set its own.
     */
    private void textSetting(TextView txt, int textSize, int txtColor){
        txt.setTextColor(txtColor);
        txt.setPadding(0,0,0,0);
        txt.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        txt.getPaint().setTextSize(textSize);
    }

    /**
     * The int goes to TextView.setText(int), which reads it as a string resource id, so callers
     * must pass an R.string id rather than a number to display.
     */
    public void setSortTxt(int duration){
            sortByTxt.setText(duration);
    }

    /**
     * 0 highlights the old-version button and any other value highlights the new one. Each call
     * builds new drawables from the cache for both buttons.
     */
    public void selectVersion(int version){
        if(version == 0){
            oldVersionBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_old_on)));
            newVersionBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_new_off)));
        }else{
            oldVersionBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_old_off)));
            newVersionBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_new_on)));
        }
    }

    /**
     * 0 highlights grid and any other value highlights list, following the same pattern as
     * selectVersion.
     */
    public void selectFormat(int i){
        if(i == 0){
            gridBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_view_icon_on)));
            listBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_view_list_off)));
        }else{
            gridBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_view_icon_off)));
            listBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(),R.raw.top_menu_view_list_on)));
        }
    }



    @Override
    public void onClick(View v) {
        // With no listener set, clicks do nothing at all, not even the highlight changes. When a
        // listener is set, the highlight updates before the listener is told, and the order
        // argument is always an empty string.
        if(topBarListener != null){
            if(v.equals(oldVersionBtn)){
                selectVersion(0);
                topBarListener.onData("","oldversion");
            }else if(v.equals(newVersionBtn)){
                selectVersion(1);
                topBarListener.onData("","newversion");
            }else if(v.equals(bookMarkBtn)){
                topBarListener.onData("","bookmark");
            }else if(v.equals(bookSearchBtn)){
                topBarListener.onData("","search");
            }else if(v.equals(settingBtn)){
                topBarListener.onData("","setting");
            }else if(v.equals(gridBtn)){
                selectFormat(0);
                topBarListener.onData("","grid");
            }else if(v.equals(listBtn)){
                selectFormat(1);
                topBarListener.onData("","list");
            }else if(v.equals(sortByTxt)){
                topBarListener.onData("","sort");
            }
        }
    }


    private OnTopBarListener topBarListener = null;

    /**
     * type is one of "oldversion", "newversion", "bookmark", "search", "setting", "grid", "list"
     * or "sort", matching the view that was clicked.
     */
    public interface OnTopBarListener{
        public void onData(String order,String type);
    }

    public void setOnTopBarListener(OnTopBarListener topBarListener){
        this.topBarListener = topBarListener;
    }
}
