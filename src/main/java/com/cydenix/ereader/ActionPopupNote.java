/*
 * Shows a floating popup with a bookmark's annotation text at a given point, toggling it open and
 * closed across calls. `run` with arguments stores the bookmark, point and text positions, then
 * opens the popup if it is closed or closes it if it is open. `run` with no arguments always
 * closes it. The dismiss listener and `run` share `isViewOpen`, which `runWithResult` reports.
 */
package com.cydenix.ereader;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydenix.ereader.libs.FBAndroidAction;
import com.cydenix.ereader.pf.Bookmark;
import com.cydenix.ereader.pf.FBReaderApp;
import com.cydenix.ereader.pz.ZLTextPosition;

public class ActionPopupNote extends FBAndroidAction implements View.OnClickListener {

	private ReadPopupView popupView;
	/**
	 * Flipped by each `run` with arguments and cleared when the window is dismissed, so it tracks
	 * whether the popup is showing.
	 */
	private boolean isViewOpen = false;
	final PopupWindow highlightWindow = new PopupWindow(this.BaseActivity);
	private Bookmark Bookmark;
	private ZLTextPosition selectedStartPosition;
	private ZLTextPosition selectedEndPosition;
	private int type;
	private int sx, sy;

	public ActionPopupNote(EPUBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected boolean runWithResult(Object... params) {
		return isViewOpen;
	}

	@Override
	protected void run(Object... params) {
		// Expects at least five arguments: bookmark, x, y, start and end positions. The
		// coordinates are parsed from their string form, so an `Integer` or a numeric `String`
		// both work, and any other text throws `NumberFormatException`.
		if (params.length > 0) {
			Bookmark = (Bookmark) params[0];
			sx = Integer.parseInt(params[1] + "");
			sy = Integer.parseInt(params[2] + "");
			selectedStartPosition = (ZLTextPosition) params[3];
			selectedEndPosition = (ZLTextPosition) params[4];
			// Fixed layout type handed to `setObjPosition`.
			type = 5;
			if (isViewOpen)
				closeMenu(null);
			else
				openMenu();
			isViewOpen = !isViewOpen;
		} else {
			closeMenu(null);
			isViewOpen = false;
		}

	}

	private void openMenu() {

		highlightWindow.setOutsideTouchable(true);
		highlightWindow.setFocusable(false);
		highlightWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		highlightWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		highlightWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		highlightWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						isViewOpen = false;

					}
				});

		LayoutInflater inflater = (LayoutInflater) this.BaseActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.popupView = (ReadPopupView) inflater.inflate(
				R.layout.addnotes_popup_layout, null);
		
		TextView note = (TextView) popupView.findViewById(R.id.notes_popup_text);
		// Needs a non-null bookmark stored by `run`.
		note.setText(Bookmark.getAnnotationText());

		highlightWindow.setContentView(popupView);
		highlightWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);
		// Placement happens after the window is shown at 0,0, with the single tapped point passed
		// as both start and end.
		this.popupView.setObjPosition(highlightWindow, sx, sy, sx, sy, type);
	}

	private void closeMenu(callback callBack) {
		if (this.popupView != null)
			this.popupView.Dismiss();
	}

	@Override
	public void onClick(View v) {

	}

}
