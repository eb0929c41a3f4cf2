package com.cydenix.ereader.pz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cydenix.ereader.pz.ZLView.Direction;
import com.cydenix.ereader.pz.ZLView.PageIndex;

/**
 * A page turn: dragged by hand, or run to its end a step per frame. The shift is how far the
 * turning page has moved along the turn's axis; a turn to the next page moves it negative.
 */
abstract class AnimationProvider {

    enum Mode {
        NoScrolling(false), ManualScrolling(false), AnimatedScrollingForward(true), AnimatedScrollingBackward(true);

        final boolean Auto;

        Mode(boolean auto) {
            Auto = auto;
        }
    }

    private Mode myMode = Mode.NoScrolling;
    protected final BitmapManager myBitmapManager;
    protected Direction myDirection = Direction.rightToLeft;
    protected int myWidth;
    protected int myHeight;
    private int myStartX, myStartY;
    private int myShift;
    private int myStep;
    private PageIndex myTarget;
    protected final Paint myPaint = new Paint();

    AnimationProvider(BitmapManager bitmapManager) {
        myBitmapManager = bitmapManager;
    }

    Mode getMode() {
        return myMode;
    }

    boolean inProgress() {
        return myMode != Mode.NoScrolling;
    }

    void terminate() {
        myMode = Mode.NoScrolling;
        myShift = 0;
        myTarget = null;
    }

    void setup(Direction direction, int width, int height) {
        myDirection = direction;
        myWidth = width;
        myHeight = height;
    }

    private int length() {
        return Math.max(1, myDirection.IsHorizontal ? myWidth : myHeight);
    }

    private int along(int x, int y) {
        return myDirection.IsHorizontal ? x : y;
    }

    void startManualScrolling(int x, int y) {
        if (inProgress())
            return;
        myMode = Mode.ManualScrolling;
        myStartX = x;
        myStartY = y;
        myShift = 0;
        myTarget = null;
    }

    void scrollTo(int x, int y) {
        if (myMode == Mode.ManualScrolling)
            myShift = Math.max(-length(), Math.min(length(), along(x - myStartX, y - myStartY)));
    }

    /** Ends a drag at x, y: a turn past a fifth of the page goes on, a shorter one goes back. */
    void startAnimatedScrolling(int x, int y, int speed) {
        if (myMode != Mode.ManualScrolling)
            return;
        scrollTo(x, y);
        myTarget = getPageToScrollTo(x, y);
        boolean forward = Math.abs(myShift) > length() / 5;
        myMode = forward ? Mode.AnimatedScrollingForward : Mode.AnimatedScrollingBackward;
        myStep = step(speed);
    }

    /** Turns to pageIndex from where a finger is, or from the page's edge when x or y is null. */
    void startAnimatedScrolling(PageIndex pageIndex, Integer x, Integer y, int speed) {
        if (inProgress() || pageIndex == PageIndex.current)
            return;
        myTarget = pageIndex;
        myShift = 0;
        myMode = Mode.AnimatedScrollingForward;
        myStep = step(speed);
    }

    private int step(int speed) {
        return Math.max(1, length() * Math.max(1, speed) / 16);
    }

    /** Moves the turn on by one frame; ends the turn when it reaches its end. */
    void doStep() {
        if (!myMode.Auto)
            return;
        int end = myMode == Mode.AnimatedScrollingBackward ? 0
                : (myTarget == PageIndex.next ? -length() : length());
        if (Math.abs(end - myShift) <= myStep) {
            myShift = end;
            myMode = Mode.NoScrolling;
        } else {
            myShift += end > myShift ? myStep : -myStep;
        }
    }

    int getScrolledPercent() {
        return 100 * Math.abs(myShift) / length();
    }

    /** The page this turn leads to. */
    PageIndex getPageToScrollTo() {
        if (myTarget != null)
            return myTarget;
        return myShift < 0 ? PageIndex.next : PageIndex.previous;
    }

    /** The page a drag to x, y leads to. */
    PageIndex getPageToScrollTo(int x, int y) {
        int shift = along(x - myStartX, y - myStartY);
        if (shift == 0)
            return PageIndex.current;
        return shift < 0 ? PageIndex.next : PageIndex.previous;
    }

    /** The turning page's offset along the turn's axis. */
    protected int shift() {
        return myShift;
    }

    protected Bitmap getBitmapFrom() {
        return myBitmapManager.getBitmap(PageIndex.current);
    }

    protected Bitmap getBitmapTo() {
        return myBitmapManager.getBitmap(getPageToScrollTo());
    }

    /** Draws bitmap moved by offset along the turn's axis. */
    protected void drawAt(Canvas canvas, Bitmap bitmap, int offset, Paint paint) {
        if (myDirection.IsHorizontal)
            canvas.drawBitmap(bitmap, offset, 0, paint);
        else
            canvas.drawBitmap(bitmap, 0, offset, paint);
    }

    void draw(Canvas canvas) {
        if (getPageToScrollTo() == PageIndex.current) {
            canvas.drawBitmap(getBitmapFrom(), 0, 0, myPaint);
            return;
        }
        drawInternal(canvas);
    }

    protected abstract void drawInternal(Canvas canvas);
}
