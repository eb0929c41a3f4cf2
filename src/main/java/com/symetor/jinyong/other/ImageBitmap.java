/*
 * Opens a raw resource by id and decodes it, closing the stream afterwards; a missing id throws,
 * and data BitmapFactory cannot decode yields null.
 */
package com.symetor.jinyong.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/** Decodes an image kept in res/raw. */
public class ImageBitmap {
    public static Bitmap getBitmapFromRaw(Context context, int id) throws Exception {
        try (InputStream in = context.getResources().openRawResource(id)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
