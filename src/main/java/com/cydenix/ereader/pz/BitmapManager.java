package com.cydenix.ereader.pz;

import android.graphics.Bitmap;

import com.cydenix.ereader.pz.ZLView.PageIndex;

/** Keeps the painted bitmaps of the pages around the current one, painting each on first use. */
class BitmapManager {
    private static final int SIZE = 3;
    private final Bitmap[] myBitmaps = new Bitmap[SIZE];
    private final PageIndex[] myIndexes = new PageIndex[SIZE];
    private int myWidth;
    private int myHeight;
    private final EPUBView myWidget;

    BitmapManager(EPUBView widget) {
        myWidget = widget;
    }

    void setSize(int w, int h) {
        if (myWidth != w || myHeight != h) {
            myWidth = w;
            myHeight = h;
            clearBitmap();
        }
    }

    Bitmap getBitmap(PageIndex index) {
        for (int i = 0; i < SIZE; ++i) {
            if (index == myIndexes[i])
                return myBitmaps[i];
        }
        int slot = freeSlot();
        myIndexes[slot] = index;
        if (myBitmaps[slot] == null)
            myBitmaps[slot] = Bitmap.createBitmap(Math.max(1, myWidth), Math.max(1, myHeight), Bitmap.Config.RGB_565);
        myWidget.drawOnBitmap(myBitmaps[slot], index);
        return myBitmaps[slot];
    }

    /** A slot that holds no page, else one that holds neither the current page nor a neighbour. */
    private int freeSlot() {
        for (int i = 0; i < SIZE; ++i) {
            if (myIndexes[i] == null)
                return i;
        }
        for (int i = 0; i < SIZE; ++i) {
            if (myIndexes[i] != PageIndex.current)
                return i;
        }
        return 0;
    }

    /** After a turn: the page turned to becomes current, the one left becomes its neighbour. */
    void shift(boolean forward) {
        for (int i = 0; i < SIZE; ++i) {
            if (myIndexes[i] == null)
                continue;
            switch (myIndexes[i]) {
                case current:
                    myIndexes[i] = forward ? PageIndex.previous : PageIndex.next;
                    break;
                case next:
                    myIndexes[i] = forward ? PageIndex.current : null;
                    break;
                case previous:
                    myIndexes[i] = forward ? null : PageIndex.current;
                    break;
                default:
                    myIndexes[i] = null;
            }
        }
    }

    /** Forgets the painted pages; they are painted again when asked for. */
    void reset() {
        for (int i = 0; i < SIZE; ++i)
            myIndexes[i] = null;
    }

    void redrawHightlight() {
        reset();
    }

    void clearBitmap() {
        reset();
        for (int i = 0; i < SIZE; ++i) {
            if (myBitmaps[i] != null && !myBitmaps[i].isRecycled())
                myBitmaps[i].recycle();
            myBitmaps[i] = null;
        }
    }
}
