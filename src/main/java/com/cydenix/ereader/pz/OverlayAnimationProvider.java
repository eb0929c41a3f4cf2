package com.cydenix.ereader.pz;

import android.graphics.Canvas;

/** A turn that slides the current page off, over the page it leads to. */
class OverlayAnimationProvider extends AnimationProvider {
    OverlayAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }

    @Override
    protected void drawInternal(Canvas canvas) {
        canvas.drawBitmap(getBitmapTo(), 0, 0, myPaint);
        drawAt(canvas, getBitmapFrom(), shift(), myPaint);
    }
}
