/*
 * Runs the context menu shown over a selection, an existing bookmark or an image region in the
 * reader, and carries out the chosen action. `run` reads the bookmark, two coordinate pairs and a
 * type, plus an image region and percent for type 3, then toggles the popup. `openMenu` inflates
 * the menu, hides buttons by type and positions it. `onClick` acts on the reader's text view, the
 * clipboard, other activities or the bookmark collection, then dismisses the window. The dismiss
 * listener resets `isViewOpen`, the flag that `run` toggles and `runWithResult` reports.
 */
package com.cydenix.ereader;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cydenix.ereader.libs.FBAndroidAction;
import com.cydenix.ereader.libs.FBReaderIntents;
import com.cydenix.ereader.pf.Bookmark;
import com.cydenix.ereader.pf.FBReaderApp;
import com.cydenix.ereader.pz.ImageFile;
import com.cydenix.ereader.pz.ZLTextFixedPosition;
import com.cydenix.ereader.pz.ZLTextImageRegionSoul;

public class ActionReadPopupView extends FBAndroidAction implements
		View.OnClickListener {
	private ReadPopupView popupView;
	private boolean isViewOpen = false;
	private String selectedText;
	final PopupWindow highlightWindow;
	private int sx, sy, ex, ey;
	private int type;
	public Bookmark Bookmark;
	EPUBReader myBaseActivity;
	ZLTextImageRegionSoul soul;
	/**
	 * Only type 3 overwrites this, so other runs keep the last value, which still reaches the note
	 * screen.
	 */
	String percent = "0";

	public ActionReadPopupView(EPUBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);

		myBaseActivity = baseActivity;
		// One window serves every `openMenu` call; each call replaces its content view.
		highlightWindow = new PopupWindow(this.BaseActivity);

	}

	@Override
	protected boolean runWithResult(Object... params) {
		return isViewOpen;
	}

	@Override
	protected void run(Object... params) {
		// Cleared on each run so that a run other than type 3 does not carry an earlier image
		// region into note creation.
		soul = null;
		if (params.length > 0) {
			Bookmark = (Bookmark) params[0];
			sx = Integer.parseInt(params[1] + "");
			sy = Integer.parseInt(params[2] + "");
			ex = Integer.parseInt(params[3] + "");
			ey = Integer.parseInt(params[4] + "");
			// Example: arguments `(bookmark, "10", "20", "30", "40", "3", soul, "42")` give
			// `sx=10`, `sy=20`, `ex=30`, `ey=40` and `type=3`, and then the region and percent are
			// read too. Other types need only six arguments.
			type = Integer.parseInt(params[5] + "");
			if (type == 3) {
				soul = (ZLTextImageRegionSoul) params[6];
				percent = (String) params[7];
			}
			// A second call with arguments while the popup is open closes it instead of reopening
			// it.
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
		highlightWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isViewOpen = false;
			}
		});

		LayoutInflater inflater = (LayoutInflater) this.BaseActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.popupView = (ReadPopupView) inflater.inflate(
				R.layout.read_popup_layout, null);

		// Type 1 keeps copy, delete, note and share. Type 2 hides only delete. Type 3 keeps note
		// and share.
		if (type == 1) {
			popupView.findViewById(R.id.btn_pop_highlight).setVisibility(View.GONE);
			popupView.findViewById(R.id.btn_pop_dictionary).setVisibility(View.GONE);
			popupView.findViewById(R.id.btn_pop_search).setVisibility(View.GONE);
		} else if (type == 2) {
			popupView.findViewById(R.id.btn_pop_delete).setVisibility(View.GONE);
		} else if (type == 3) {
			popupView.findViewById(R.id.btn_pop_highlight).setVisibility(View.GONE);
			popupView.findViewById(R.id.btn_pop_copy).setVisibility(View.GONE);
			popupView.findViewById(R.id.btn_pop_delete).setVisibility(View.GONE);
			popupView.findViewById(R.id.btn_pop_dictionary).setVisibility(View.GONE);
			popupView.findViewById(R.id.btn_pop_search).setVisibility(View.GONE);
		}
		
		// This runs after the type branch, so copy and share are hidden for every type. The net
		// result is delete and note for type 1; highlight, note, search and dictionary for type 2;
		// and note alone for type 3.
		popupView.findViewById(R.id.btn_pop_copy).setVisibility(View.GONE);
		popupView.findViewById(R.id.btn_pop_share).setVisibility(View.GONE);

		popupView.findViewById(R.id.btn_pop_copy).setOnClickListener(this);
		popupView.findViewById(R.id.btn_pop_highlight).setOnClickListener(this);
		popupView.findViewById(R.id.btn_pop_note).setOnClickListener(this);
		popupView.findViewById(R.id.btn_pop_share).setOnClickListener(this);
		popupView.findViewById(R.id.btn_pop_search).setOnClickListener(this);
		popupView.findViewById(R.id.btn_pop_delete).setOnClickListener(this);
		popupView.findViewById(R.id.btn_pop_dictionary).setOnClickListener(this);

		highlightWindow.setContentView(popupView);
		highlightWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);
		this.popupView.setObjPosition(highlightWindow, sx, sy, ex, ey, this.type);
		// Measuring with `UNSPECIFIED` on both axes gives the menu its natural size, which does
		// not depend on any parent.
		popupView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

	}

	private void closeMenu(callback callBack) {
		if (this.popupView != null)
			this.popupView.Dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pop_copy) {
			selectedText = this.Reader.getTextView().getSelectedText();

			// Before Honeycomb only the `android.text` clipboard exists, so plain text is set
			// directly. Later versions use `ClipData` through the content clipboard.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager cp = (ClipboardManager) this.BaseActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cp.setText(selectedText);
			} else {
				android.content.ClipboardManager cp = (android.content.ClipboardManager) this.BaseActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);

				ClipData clipData = ClipData.newPlainText("label", selectedText);
				cp.setPrimaryClip(clipData);
			}
			this.Reader.getTextView().clearSelection();
			Toast.makeText(this.BaseActivity,
					R.string.toast_message_copy_success, Toast.LENGTH_SHORT).show();
		} else if (v.getId() == R.id.btn_pop_highlight) {
			this.Reader.getTextView().addHighlight();
		} else if (v.getId() == R.id.btn_pop_search) {
			String selectedText = this.Reader.getTextView().getSelectedText();
			Bundle bd = new Bundle();
			bd.putString("search", selectedText);
			Anim_Intent.go(BaseActivity, SearchActivity.class,
					1, bd);
		} else if (v.getId() == R.id.btn_pop_dictionary) {
			String selectedText = this.Reader.getTextView().getSelectedText();
			Bundle bd = new Bundle();
			bd.putString("dict", selectedText);
			Anim_Intent.go(BaseActivity, WebViewActivity.class, bd);
		} else if (v.getId() == R.id.btn_pop_share) {
			String productId = java.lang.Long
					.toString(this.Reader.Model.Book.getId());
			this.Reader.Model.Book.getIdString();
			String title = FBReaderIntents.extraOpts.get("book_title");
			String sharedText = "";
			// Type 1 shares the bookmark's text, or an empty string if it is null. Type 2 shares
			// the live selection. Any other type shares an empty string.
			if (type == 1)
				sharedText = Bookmark.getText() != null ? Bookmark.getText() : "";
			else if (type == 2)
				sharedText = this.Reader.getTextView().getSelectedText();
			myBaseActivity.tryShareBook(productId, title, sharedText);
		} else if (v.getId() == R.id.btn_pop_note) {
			// The note range is stored on the activity. For type 2 neither position is set here,
			// so the activity's existing values are sent.
			if (type == 1) {
				myBaseActivity.selectedStartPosition = new ZLTextFixedPosition(
						Bookmark.getParagraphIndex(),
						Bookmark.getElementIndex(), Bookmark.getCharIndex());
				myBaseActivity.selectedEndPosition = Bookmark.getEnd();
			} else if (type == 3) {
				// An image region covers elements `StartElementIndex` to `EndElementIndex` of one
				// paragraph, with character index 0 at both ends.
				myBaseActivity.selectedStartPosition = new ZLTextFixedPosition(
						soul.ParagraphIndex, soul.StartElementIndex, 0);
				myBaseActivity.selectedEndPosition = new ZLTextFixedPosition(
						soul.ParagraphIndex, soul.EndElementIndex, 0);
			}
			Intent myIntent = new Intent(this.BaseActivity,
					AddNoteActiveity.class);
			myIntent.putExtra("selectedText",
					this.Reader.getTextView().getSelectedText());
			myIntent.putExtra("bookmark", Bookmark);
			String imgName = "";
			try {
				// Takes the third colon-separated segment of the image file's URI name. A null
				// region outside type 3, or a name with fewer than three segments, ends in the
				// catch.
				imgName = ImageFile.byUrlPath(Uri.parse(soul.ImageElement.URL).getPath()).getURIForname().split(":")[2];
			} catch (Exception e) {
				// no image in this selection; keep the empty name
			}
			myIntent.putExtra("image", imgName);
			myIntent.putExtra("startPosition",
					myBaseActivity.selectedStartPosition);
			myIntent.putExtra("endPosition", myBaseActivity.selectedEndPosition);
			myIntent.putExtra("percent", percent);
			// The selection is cleared only after its text has been copied into the intent.
			this.Reader.getTextView().clearSelection();
			this.BaseActivity.startActivity(myIntent);
			this.BaseActivity.overridePendingTransition(
					R.anim.push_right_in_ereader, R.anim.push_left_out_ereader);
		} else if (v.getId() == R.id.btn_pop_delete) {
			// After the bookmark is removed, the widget is reset and the text caches are cleared
			// before the repaint, so the page is redrawn from fresh data.
			this.Reader.getTextView().clearSelection();
			this.BaseActivity.getCollection().deleteBookmark(Bookmark);
			this.Reader.getViewWidget().reset();
			this.Reader.clearTextCaches();
			this.Reader.getViewWidget().repaint();
		}
		// Every button press ends here. Dismissing the window triggers the listener, which clears
		// `isViewOpen`.
		this.highlightWindow.dismiss();
	}
}
