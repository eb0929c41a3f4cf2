package com.cydenix.ereader.libs;

import android.view.View;

/** What a PhotoView tells of taps on its photo. */
public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        /** x and y are where the photo was tapped, as fractions of its width and height. */
        void onPhotoTap(View view, float x, float y);
    }
}
