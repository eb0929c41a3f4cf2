/*
 * Builds the login screen's top bar in code: a full-width strip with a title button at the start
 * and a back button at the end, each given a bitmap background loaded through a BitmapCache. Only
 * the back button reports clicks, sending ("", "back") to the registered listener. destroy()
 * clears the background, removes the children and destroys the cache, so the view should not be
 * shown again afterwards.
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

public class LoginTopBar extends FrameLayout implements View.OnClickListener {
    private OnLoginTopBarListener loginTopBarListener = null;

    /**
     * Created in setupWidgets and destroyed in destroy().
     */
    private BitmapCache bitmapCache;

    private FrameLayout firstBar;
    private Button bookTitleBtn;
    private Button backBtn;



    public interface OnLoginTopBarListener {
        public void onData(String type, String value);
    }

    public LoginTopBar(Context context) {
        super(context);
        init();
    }

    public void destroy() {
        setBackground(null);
        removeAllViews();

        if (bitmapCache != null)
            bitmapCache.destroy();
    }

    /**
     * The order matters: drawView and listener use the buttons that setupWidgets creates.
     */
    private void init() {
        setupWidgets();
        drawView();
        listener();
    }

    private void setupWidgets() {
        bitmapCache = new BitmapCache();

        firstBar = new FrameLayout(getContext());
        bookTitleBtn = new Button(getContext());
        backBtn = new Button(getContext());

        // The strip and both buttons use DeviceInfo.size(110) for height, so the buttons fill the
        // bar vertically.
        FrameLayout.LayoutParams paramsFirstBar = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceInfo.size(110), Gravity.START | Gravity.TOP);
        addView(firstBar, paramsFirstBar);

        FrameLayout.LayoutParams paramsBookTitleBtn = new FrameLayout.LayoutParams(DeviceInfo.size(480),
                DeviceInfo.size(110), Gravity.START | Gravity.TOP);
        firstBar.addView(bookTitleBtn, paramsBookTitleBtn);

        // END gravity puts the back button at the trailing edge, opposite the title button.
        FrameLayout.LayoutParams paramsBackBtn = new FrameLayout.LayoutParams(DeviceInfo.size(110),
                DeviceInfo.size(110), Gravity.END | Gravity.TOP);
        firstBar.addView(backBtn, paramsBackBtn);
    }

    private void drawView() {
        firstBar.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.top_menu_bg_top)));
        bookTitleBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.title_login)));
        backBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.btn_back)));
    }

    private void listener() {
        backBtn.setOnClickListener(this);
    }

    /**
     * Sets the size on the Paint directly in pixels, bypassing TextView's own text-size handling.
     */
    private void textSetting(TextView t, int size, int color) {
        t.setTextColor(color);

        t.setPadding(0, 0, 0, 0);
        t.setGravity(Gravity.START| Gravity.CENTER_VERTICAL);
        t.getPaint().setTextSize(size);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (loginTopBarListener != null) {
            if (v.equals(backBtn))
                loginTopBarListener.onData("", "back");
        }
    }

    public void setOnLoginTopBarListener(OnLoginTopBarListener loginTopBarListener) {
        this.loginTopBarListener = loginTopBarListener;
    }
}
