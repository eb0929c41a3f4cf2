/*
 * Shows an image scaled to fit and sends every touch to a gesture detector, which reports
 * confirmed single taps to the listener as fractions of the view's size.
 */
package com.cydenix.ereader.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An image view that fits its photo in and tells where it was tapped. */
public class PhotoView extends ImageView {
    private PhotoViewAttacher.OnPhotoTapListener myListener;
    private final GestureDetector myDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        myDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (myListener != null)
                    myListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        myListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, so only confirmed single taps have any effect.
        return myDetector.onTouchEvent(event);
    }
}
