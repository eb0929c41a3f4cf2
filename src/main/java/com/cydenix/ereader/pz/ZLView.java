package com.cydenix.ereader.pz;

/** What the page widget shows: pages it can paint and scroll between, and the gestures on them. */
public abstract class ZLView {

    public enum PageIndex {
        previous, current, next, footnote
    }

    public enum Direction {
        leftToRight(true), rightToLeft(true), up(false), down(false);

        public final boolean IsHorizontal;

        Direction(boolean isHorizontal) {
            IsHorizontal = isHorizontal;
        }
    }

    public enum Animation {
        none, fadein, overlay, shift, curl
    }

    /** A strip painted over the top of a page. */
    public interface HeaderArea {
        int getHeight();

        void paint(ZLAndroidPaintContext context, PageIndex pageIndex);
    }

    /** A strip painted over the bottom of a page. */
    public interface FooterArea {
        int getHeight();

        void paint(ZLAndroidPaintContext context, PageIndex pageIndex);
    }

    public abstract HeaderArea getHeaderArea();

    public abstract FooterArea getFooterArea();

    /** Paints the page; true when the header and footer go on it too. */
    public abstract boolean paint(ZLAndroidPaintContext context, PageIndex pageIndex, boolean highlightOnly);

    public abstract Animation getAnimationType();

    public abstract boolean canScroll(PageIndex pageIndex);

    public abstract void onScrollingFinished(PageIndex pageIndex);

    /** The height of the footnote popup's text; no footnotes are shown. */
    public int calfootnoteHeight() {
        return 0;
    }

    public boolean isScrollbarShown() {
        return false;
    }

    public int getScrollbarFullSize() {
        return 0;
    }

    public int getScrollbarThumbPosition(PageIndex pageIndex) {
        return 0;
    }

    public int getScrollbarThumbLength(PageIndex pageIndex) {
        return 0;
    }

    public boolean onFingerSingleTap(int x, int y) {
        return false;
    }

    public boolean onFingerLongPress(int x, int y) {
        return false;
    }

    public void onTrackballRotated(int diffX, int diffY) {
    }
}
