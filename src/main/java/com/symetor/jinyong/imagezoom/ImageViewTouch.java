/*
 * Shows one drawable through an image matrix and sends every touch to a GestureDetector. A double
 * tap switches between the fitted state and a 2x zoom, a drag pans only while zoomed, and a single
 * tap goes to the registered listener. The scale field is the shared state: fit() sets it back to
 * 1 and rebuilds the matrix from the drawable's and the view's sizes. That happens on a size
 * change, on a reset request and on the zoom-out double tap.
 */
package com.symetor.jinyong.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A photo that fits the view; a double tap zooms it in twice around the tap and back out, a drag
 * moves the zoomed photo, and a single tap asks to close (position -1).
 */
public class ImageViewTouch extends ImageView {
    /**
     * A tap at (100, 200) stays under the finger while every other point doubles its distance from
     * it.
     */
    private static final float ZOOM = 2f;
    private OnImgListener imgListener;
    private final GestureDetector detector;
    /**
     * Holds only 1 or ZOOM; onDoubleTap and onScroll decide by it.
     */
    private float scale = 1f;

    public interface OnImgListener {
        boolean onData(MotionEvent event, String status, int position);
    }

    public ImageViewTouch(Context context) {
        super(context);
        // setImageMatrix only takes effect under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the rest of the gesture,
                // which tap and scroll detection need.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Sends status "close" with position -1; with no listener set, returns false.
                return imgListener != null && imgListener.onData(e, "close", -1);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zooming out refits instead of dividing the scale, so any panning is dropped too.
                if (scale > 1f) {
                    fit();
                } else {
                    scale = ZOOM;
                    Matrix matrix = new Matrix(getImageMatrix());
                    // Scales about the tap point on top of the fitted transform.
                    matrix.postScale(ZOOM, ZOOM, e.getX(), e.getY());
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    Matrix matrix = new Matrix(getImageMatrix());
                    // dx and dy are the previous minus the current finger position, so negating
                    // them moves the image with the finger.
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    public void setOnImgListener(OnImgListener listener) {
        imgListener = listener;
    }

    /** Shows bitmap; reset fits it to the view again. */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        setImageBitmap(bitmap);
        if (reset)
            fit();
    }

    private void fit() {
        scale = 1f;
        // scale is cleared even without a drawable, so a later drag does nothing.
        if (getDrawable() == null)
            return;
        Matrix matrix = new Matrix();
        // An 800x600 image in a 1080x1920 view scales by min(1.35, 3.2) = 1.35 to 1080x810 and is
        // offset down by (1920-810)/2 = 555.
        matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change refits the image, discarding the zoom.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
