/*
 * Fills its bounds with the bottom-bar bitmap from a private BitmapCache. destroy clears the
 * background and any children first, and only then releases that cache.
 */
package com.symetor.jinyong;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.symetor.jinyong.other.BitmapCache;

/** The strip along the bottom of the app's screens. */
public class BtmBar extends FrameLayout {
    private BitmapCache bitmapCache;

    public BtmBar(Context context) {
        super(context);
        bitmapCache = new BitmapCache();
        setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(getContext(), R.raw.btm_bg)));
    }

    public void destroy() {
        setBackground(null);
        removeAllViews();

        if (bitmapCache != null)
            bitmapCache.destroy();
    }
}
