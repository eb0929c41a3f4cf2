package com.cydenix.ereader.pz;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A turn that fades the page it leads to in over the current one. */
class FadeInAnimationProvider extends AnimationProvider {
    private final Paint myFadePaint = new Paint();

    FadeInAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }

    @Override
    protected void drawInternal(Canvas canvas) {
        canvas.drawBitmap(getBitmapFrom(), 0, 0, myPaint);
        myFadePaint.setAlpha(255 * getScrolledPercent() / 100);
        canvas.drawBitmap(getBitmapTo(), 0, 0, myFadePaint);
    }
}
