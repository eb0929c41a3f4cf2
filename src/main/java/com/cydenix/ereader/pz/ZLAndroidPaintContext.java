package com.cydenix.ereader.pz;

import android.content.Context;
import android.graphics.Canvas;

/** A paint context on an Android canvas; the scroll bar's width is kept clear on the right. */
public final class ZLAndroidPaintContext extends ZLPaintContext {
    public final Context Context;
    public final Canvas Canvas;

    public ZLAndroidPaintContext(Context context, Canvas canvas, int width, int height, int scrollbarWidth) {
        super(width - scrollbarWidth, height);
        Context = context;
        Canvas = canvas;
    }
}
