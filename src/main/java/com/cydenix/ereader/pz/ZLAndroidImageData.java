/*
 * Holds an image's encoded bytes and decodes them into a bitmap on every request, fitted to a size
 * when one is given.
 */
package com.cydenix.ereader.pz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** An image's bytes, decoded on demand. */
public final class ZLAndroidImageData {
    private final byte[] myData;

    ZLAndroidImageData(byte[] data) {
        myData = data;
    }

    public Bitmap getFullSizeBitmap() {
        // BitmapFactory answers null for empty or undecodable bytes, which getBitmap passes on.
        return BitmapFactory.decodeByteArray(myData, 0, myData.length);
    }

    /** The image scaled to fit size, keeping its proportions; enlarged only when size.ScaleUp. */
    public Bitmap getBitmap(ZLPaintContext.Size size) {
        Bitmap bitmap = getFullSizeBitmap();
        if (bitmap == null || size.Width <= 0 || size.Height <= 0)
            return bitmap;
        // The smaller ratio fits both sides: 1000x500 into 400x400 gives min(0.4, 0.8) = 0.4, so
        // 400x200.
        float scale = Math.min((float) size.Width / bitmap.getWidth(), (float) size.Height / bitmap.getHeight());
        if (scale >= 1 && !size.ScaleUp)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
