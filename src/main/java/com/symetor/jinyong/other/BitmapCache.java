/*
 * Keeps decoded bitmaps in one map keyed by source, as "raw:", "asset:" or "file:path:sample", so
 * repeated requests return the same Bitmap. Failed decodes are not stored, so the next request
 * tries again. destroy() recycles every stored bitmap and empties the map, after which bitmaps
 * handed out earlier can no longer be drawn.
 */
package com.symetor.jinyong.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;

/** Decodes each image once for a screen; destroy() frees them when the screen goes. */
public class BitmapCache {
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    public Bitmap getBitmapFromRaw(Context context, int id) {
        // The prefix keeps raw id 5 and an asset named "5" apart.
        Bitmap bitmap = bitmaps.get("raw:" + id);
        if (bitmap == null) {
            try {
                // A decoding exception is only logged, and the call then returns null.
                bitmap = ImageBitmap.getBitmapFromRaw(context, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            keep("raw:" + id, bitmap);
        }
        return bitmap;
    }

    public Bitmap getBitmapFromAsset(Context context, String name) {
        Bitmap bitmap = bitmaps.get("asset:" + name);
        if (bitmap == null) {
            try (InputStream in = context.getAssets().open(name)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            keep("asset:" + name, bitmap);
        }
        return bitmap;
    }

    /** sample: BitmapFactory's inSampleSize, to decode a smaller copy. */
    public Bitmap getBitmapFromFile(String path, int sample) {
        // The sample is part of the key, so one file decoded at 1 and at 4 is cached twice; 4
        // gives a quarter of the width and height.
        Bitmap bitmap = bitmaps.get("file:" + path + ":" + sample);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(path, options);
            keep("file:" + path + ":" + sample, bitmap);
        }
        return bitmap;
    }

    private void keep(String key, Bitmap bitmap) {
        if (bitmap != null)
            bitmaps.put(key, bitmap);
    }

    public void destroy() {
        // Recycling frees the pixel memory, and clear() makes later calls decode afresh.
        for (Bitmap bitmap : bitmaps.values())
            bitmap.recycle();
        bitmaps.clear();
    }
}
