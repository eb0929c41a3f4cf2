package com.cydenix.ereader.pz;

import android.graphics.Canvas;

/** A turn with no animation: it shows the page it leads to at once. */
class NoneAnimationProvider extends AnimationProvider {
    NoneAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }

    @Override
    protected void drawInternal(Canvas canvas) {
        canvas.drawBitmap(getBitmapTo(), 0, 0, myPaint);
    }

    @Override
    void doStep() {
        while (getMode().Auto)
            super.doStep();
    }
}
