package com.cydenix.ereader.pz;

/** The view that shows the current ZLView. */
public interface ZLViewWidget {
    void reset();

    void repaint();

    void changeImageSliderPosition(int position);
}
