/*
 * Builds a vertical side menu of image buttons over a raw-resource background and reports taps and
 * swipes to one registered listener. init picks the button image list from Values.language.
 * setupWidgets then decodes every image through a single BitmapCache, adds each button followed by
 * a separator line, and wires each click to report that button's index. Touches on the layer go to
 * a GestureDetector, which turns a rightward fling into a "close" message. destroy detaches the
 * views and their backgrounds before destroying that cache.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.Values;

import java.util.ArrayList;

public class SettingLayer extends FrameLayout{
    private BitmapCache bitmapCache;

    /**
     * Separator ImageViews, kept so destroy can clear their backgrounds after the views are
     * removed.
     */
    private ArrayList<ImageView> imgCache = new ArrayList<>();
    /**
     * init replaces this before setupWidgets reads it, so the buttons shown always come from
     * init's language choice.
     */
    private Integer[] btnRes = new Integer[]{R.raw.side_menu_intro,R.raw.side_menu_jin,R.raw.side_menu_ming
            ,R.raw.side_menu_hh,R.raw.side_menu_ireader,R.raw.side_menu_login};
    /**
     * Static, so it holds the login button of the most recently built SettingLayer; building
     * another layer replaces it for every caller.
     */
    public static Button login;

    public SettingLayer(Context context) {
        super(context);
        init();
    }

    /**
     * Views and backgrounds are dropped before the cache's destroy call, so no attached view still
     * refers to its bitmaps when it is destroyed.
     */
    public void destroy(){
        removeAllViews();
        setBackground(null);
        for(ImageView img:imgCache){
            if(img != null) {
                img.setBackgroundColor(Color.TRANSPARENT);
                img.setBackground(null);
            }
        }
        imgCache.clear();
        if(bitmapCache != null){
            bitmapCache.destroy();
        }
    }

    private void init(){
        // With "cht" the list has six entries, adding a movie button after login; otherwise it has
        // five. Positions 0 to 4 name the same images in both lists, so only index 5 differs, and
        // it exists only for "cht".
        if(Values.language.equals("cht")){
            btnRes = new Integer[]{R.raw.side_menu_intro,R.raw.side_menu_jin,R.raw.side_menu_ming
                    ,R.raw.side_menu_hh,R.raw.side_menu_login,R.raw.side_menu_movie};
        }else{
            btnRes = new Integer[]{R.raw.side_menu_intro,R.raw.side_menu_jin,R.raw.side_menu_ming
                    ,R.raw.side_menu_hh,R.raw.side_menu_login};
        }
        setupWidgets();
    }

    private void setupWidgets(){
        bitmapCache = new BitmapCache();
        setBackground(new BitmapDrawable(getResources(),bitmapCache.getBitmapFromRaw(getContext(),R.raw.side_bg)));
        // Each button row is DeviceInfo.size(110) tall and each separator below it
        // DeviceInfo.size(2).
        int imgBtnSIze = DeviceInfo.size(110);
        LinearLayout linear = new LinearLayout(getContext());
        linear.setOrientation(LinearLayout.VERTICAL);
        addView(linear,new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                ,LinearLayout.LayoutParams.WRAP_CONTENT));
        for(int i = 0; i < btnRes.length; i++){
            Button imgBtn = new Button(getContext());
            Drawable d = new BitmapDrawable(getResources(),bitmapCache.getBitmapFromRaw(getContext(),btnRes[i]));
            imgBtn.setBackground(d);
            // Both lists contain the login image, so the static login field is set on every build.
            if(btnRes[i] == R.raw.side_menu_login){
                login = imgBtn;
            }
            linear.addView(imgBtn,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    ,imgBtnSIze));
            ImageView img = new ImageView(getContext());
            imgCache.add(img);
            d = new BitmapDrawable(getResources(),bitmapCache.getBitmapFromRaw(getContext(),R.raw.side_menu_line));
            img.setBackground(d);
            linear.addView(img,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    ,DeviceInfo.size(2)));
            // Copied to a final local so each listener reports its own index; for example, the
            // third button sends onData(2, "select").
            final int pos = i;
            imgBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(settingListener != null) {
                        settingListener.onData(pos,"select");
                    }
                }
            });
        }

        gd = new GestureDetector(getContext(), sogl);
        setOnTouchListener(onTouch);
    }

    /**
     * Returns true, so every touch that reaches the layer itself is consumed and fed to the
     * detector.
     */
    private View.OnTouchListener onTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gd.onTouchEvent(event);
            return true;
        }
    };

    private GestureDetector gd;
    private GestureDetector.SimpleOnGestureListener sogl = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only horizontal direction counts. A fling that ends right of its start, e.g. x 100
            // to 400, sends onData(0, "close"); leftward flings and flings with no horizontal
            // change do nothing. Any exception, such as one from a null first event, is swallowed
            // and the fling is ignored.
            try{
                if(e2.getX()-e1.getX() > 0){
                    if(settingListener != null) {
                        settingListener.onData(0,"close");
                    }
                }
            }catch (Exception e){

            }
            return false;
        }
    };

    /**
     * Returns a new ARGB_8888 bitmap in which every opaque pure-white pixel becomes fully
     * transparent and all other pixels are copied unchanged; null input gives null.
     */
    public Bitmap replaceColor(Bitmap src) {
        if(src == null) {
            return null;
        }
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        // Get pixels
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for(int i = 0; i < pixels.length; i++) {
            if(pixels[i] == Color.WHITE){
                // Worked for white 0xFFFFFFFF: shifting left 8 gives 0xFFFFFF00, masking gives
                // 0xFF000000, inverting gives 0x00FFFFFF, and masking again gives 0, which is zero
                // alpha and zero colour.
                pixels[i] = ~(pixels[i] << 8 & 0xFF000000) & 0xFF000000;
            }
        }
        // Create result bitmap output
        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return result;
    }

    /**
     * Returns true when the package manager finds a package with this name; a
     * NameNotFoundException yields false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getContext().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Single listener slot: setting a new one replaces the old one, and while it is null, taps and
     * flings are dropped.
     */
    private OnSettingListener settingListener = null;
    public interface OnSettingListener{
        public void onData(int position,String txt);
    }

    public void setOnSettingListener(OnSettingListener settingListener){
        this.settingListener = settingListener;
    }

}
