package com.cydenix.ereader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/** The body of the reader's popups, placed next to the text they are about. */
public class ReadPopupView extends LinearLayout {
    private PopupWindow myWindow;

    public ReadPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Places window above the text from sx, sy to ex, ey, or below it when there is no room
     * above. type is the popup's kind (1 to 3 the selection popup, 5 a note); all are placed alike.
     */
    public void setObjPosition(PopupWindow window, int sx, int sy, int ex, int ey, int type) {
        myWindow = window;
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int x = Math.max(0, Math.min(screenWidth - width, (sx + ex - width) / 2));
        int y = Math.min(sy, ey) - height;
        if (y < 0)
            y = Math.max(sy, ey) + height / 2;
        window.update(x, y, -1, -1);
    }

    public void Dismiss() {
        if (myWindow != null)
            myWindow.dismiss();
    }
}
