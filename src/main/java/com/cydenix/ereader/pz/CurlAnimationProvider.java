package com.cydenix.ereader.pz;

/** Stand-in for the page-curl renderer: the page slides off as in the overlay turn. */
class CurlAnimationProvider extends OverlayAnimationProvider {
    CurlAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }
}
