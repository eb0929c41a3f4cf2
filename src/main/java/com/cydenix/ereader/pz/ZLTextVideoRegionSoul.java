package com.cydenix.ereader.pz;

/** The tapped area of a video. */
public final class ZLTextVideoRegionSoul {
    public final ZLTextVideoElement VideoElement;

    public ZLTextVideoRegionSoul(ZLTextVideoElement element) {
        VideoElement = element;
    }
}
