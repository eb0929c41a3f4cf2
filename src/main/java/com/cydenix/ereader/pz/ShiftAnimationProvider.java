/*
 * Paints a turn in which both pages move together, one page length apart along the turn's
 * direction.
 */
package com.cydenix.ereader.pz;

import android.graphics.Canvas;

/** A turn that slides both pages along, side by side. */
class ShiftAnimationProvider extends AnimationProvider {
    ShiftAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }

    @Override
    protected void drawInternal(Canvas canvas) {
        int length = myDirection.IsHorizontal ? myWidth : myHeight;
        int shift = shift();
        drawAt(canvas, getBitmapFrom(), shift, myPaint);
        // The page turned to sits one length from the leaving page: with length 480, shift -100
        // draws it at 380 and shift 100 at -380.
        drawAt(canvas, getBitmapTo(), shift < 0 ? shift + length : shift - length, myPaint);
    }
}
