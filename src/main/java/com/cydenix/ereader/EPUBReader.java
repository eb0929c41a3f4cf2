/*
 * The host calls initActivity, which stores the options, the listener and an optional bookmark in
 * static fields and then starts the activity; onCreate reads them to open the book. The reader
 * engine is kept in the static myFBReaderApp, which the note and search screens also use. Font
 * size, reading position, colour profile and page animation are kept in SharedPref, and each menu
 * action changes one of them and then calls refresh. onPause saves the position and reports
 * progress to the listener, and onDestroy reports the close when the activity is finishing.
 */
package com.cydenix.ereader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydenix.ereader.libs.EPUBReaderListener;
import com.cydenix.ereader.libs.FBReaderIntents;
import com.cydenix.ereader.libs.SQLiteBooksDatabase;
import com.cydenix.ereader.libs.SharedPref;
import com.cydenix.ereader.pf.Bookmark;
import com.cydenix.ereader.pf.ColorProfile;
import com.cydenix.ereader.pf.FBReaderApp;
import com.cydenix.ereader.pf.FBView;
import com.cydenix.ereader.pz.EPUBView;
import com.cydenix.ereader.pz.ZLTextFixedPosition;
import com.cydenix.ereader.pz.ZLTextPosition;
import com.cydenix.ereader.pz.ZLView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The paged book reader. A host opens a book with initActivity and hears back through its
 * EPUBReaderListener. A tap in the middle of a page shows the menu: letter size, colours, page
 * turn, bookmark, marks and custom colours.
 */
public class EPUBReader extends Activity {
    /**
     * onCreate resets it to false and sets it to true only after the first position is set, so
     * onPause saves nothing for a book that failed to open.
     */
    public static boolean isbookinited = false;
    /** False for a preview, whose purchase page can't be turned to. */
    public static boolean isPurchase = true;
    /**
     * Static, so AddNoteActiveity and SearchActivity reach the open book through it; those screens
     * depend on a reader having been created first.
     */
    public static FBReaderApp myFBReaderApp;
    /**
     * The most recently created reader; startKeepScreenOn and ourScreenOff work on its window.
     */
    public static EPUBReader context;
    public static int DEVICE_Height;
    /** "JinYong" turns long presses (selection, highlights, notes) off. */
    public static String EReaderVer = "";
    public static EPUBReaderListener listener;
    /**
     * Handed from initActivity to onCreate and cleared once used, so a later re-creation goes to
     * the saved position instead.
     */
    private static Bookmark ourBookmark;
    /**
     * Bound to the main looper, so ourScreenOff changes window flags on the UI thread whichever
     * thread posted it.
     */
    private static final Handler ourHandler = new Handler(Looper.getMainLooper());
    private static final Runnable ourScreenOff = new Runnable() {
        @Override
        public void run() {
            if (context != null)
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };
    /**
     * The colour button steps through this order and wraps around, so CUSTOM is followed by DAY.
     */
    private static final String[] PROFILES = {ColorProfile.DAY, ColorProfile.NIGHT, ColorProfile.THEME1,
            ColorProfile.THEME2, ColorProfile.THEME3, ColorProfile.THEME4, ColorProfile.THEME5,
            ColorProfile.THEME6, ColorProfile.THEME7, ColorProfile.THEME8, ColorProfile.CUSTOM};
    /**
     * The request code that onActivityResult accepts search results for.
     */
    private static final int SEARCH = 1;

    public ZLTextPosition selectedStartPosition;
    public ZLTextPosition selectedEndPosition;
    private EPUBView myView;
    private LinearLayout myMenu;

    public static void initActivity(EPUBReaderListener readerListener, Activity activity, HashMap<String, String> options) {
        initActivity(readerListener, activity, options, null);
    }

    /** Opens the book at bookmark. */
    public static void initActivity(EPUBReaderListener readerListener, Activity activity,
                                    HashMap<String, String> options, Bookmark bookmark) {
        // A copy, so later changes to the caller's map don't reach the reader.
        FBReaderIntents.extraOpts = new HashMap<>(options);
        listener = readerListener;
        ourBookmark = bookmark;
        // onCreate reads every field set above, which is why they are assigned before the start.
        activity.startActivity(new Intent(activity, EPUBReader.class));
    }

    /** Keeps the screen on for this many seconds more. */
    public static void startKeepScreenOn(String seconds) {
        if (context == null)
            return;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Dropping the pending runnable restarts the countdown: a call with "30" and then one with
        // "60" ten seconds later keeps the screen on for 60 seconds from the second call.
        ourHandler.removeCallbacks(ourScreenOff);
        try {
            ourHandler.postDelayed(ourScreenOff, Long.parseLong(seconds) * 1000);
        } catch (NumberFormatException e) {
            // A value that isn't a number clears the flag on the next pass of the main loop.
            ourHandler.post(ourScreenOff);
        }
    }

    /**
     * Returns defaultValue only when the key is absent; an empty value is returned as it is.
     */
    private static String option(String key, String defaultValue) {
        String value = FBReaderIntents.extraOpts.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Reads a dp value from the options and converts it to pixels; a missing key (parsed as "") or
     * text that isn't a number keeps defaultDp, e.g. 30 dp at density 2 gives 60 px.
     */
    private int px(String key, int defaultDp) {
        int dp = defaultDp;
        try {
            dp = Integer.parseInt(option(key, ""));
        } catch (NumberFormatException e) {
            // the default stays
        }
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public String getBookId() {
        // The book_id option comes first, then the opened model's id, so the fallback needs a book
        // already opened.
        return option("book_id", myFBReaderApp.Model.Book.getIdString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature can't be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        DEVICE_Height = getResources().getDisplayMetrics().heightPixels;
        // Reset here because the static value outlives the previous reader instance.
        isbookinited = false;
        // Only exactly "YES" marks a preview; a missing option or any other value counts as the
        // full book.
        isPurchase = !"YES".equals(option("is_preview", "NO"));
        myFBReaderApp = new FBReaderApp(this);
        FBView view = myFBReaderApp.getTextView();
        view.setMargins(px("left_gap", 30), px("right_gap", 30), px("top_gap", 30), px("bottom_gap", 30));
        // The stored size is in sp and goes through fontSize, which clamps it and turns it into
        // pixels.
        view.setFontSize(fontSize(Float.parseFloat(SharedPref.readData("font_size", "18"))));
        try {
            // On failure the method returns before myView and myMenu exist, which is why onResume
            // and hideMenu check them for null.
            myFBReaderApp.openBook(FBReaderIntents.extraOpts);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.reader_open_failed), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        myFBReaderApp.clearTextCaches();

        FrameLayout root = new FrameLayout(this);
        myView = new EPUBView(this);
        // The widget is attached before any gotoPosition call below.
        myFBReaderApp.setViewWidget(myView);
        root.addView(myView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        myMenu = createMenu();
        // The menu overlays the top of the page instead of pushing it down.
        root.addView(myMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);

        // A bookmark passed to initActivity wins over the saved position.
        if (ourBookmark != null) {
            view.gotoPosition(ourBookmark);
            ourBookmark = null;
        } else {
            // The stored form is "paragraph,element"; "0,0" means the start of the book, and the
            // character index is not kept, so reading resumes at the start of the element.
            String[] saved = SharedPref.readData("position_" + getBookId(), "0,0").split(",");
            view.gotoPosition(new ZLTextFixedPosition(Integer.parseInt(saved[0]), Integer.parseInt(saved[1]), 0));
        }
        isbookinited = true;
        myView.requestFocus();
    }

    /** The letter size in pixels for size, kept within the book's min_font_size and max_font_size. */
    private float fontSize(float size) {
        float min = Float.parseFloat(option("min_font_size", "12"));
        float max = Float.parseFloat(option("max_font_size", "36"));
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Math.max(min, Math.min(max, size)),
                getResources().getDisplayMetrics());
    }

    public int getPageWidth() {
        return myView.getWidth();
    }

    /** The page view has its size: the book is laid out for it. */
    public void ConfigurationChanged() {
        myView.reset();
        myView.repaint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // myView is null when the book failed to open, and then there is nothing to redraw.
        if (myView != null)
            refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isbookinited)
            onPageChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reported only when the activity is really closing, not when it is re-created after a
        // configuration change.
        if (isFinishing() && listener != null && myFBReaderApp.Model.Book != null)
            listener.closeBook(getBookId());
    }

    /**
     * Caches are cleared before the repaint so the new font size or colour profile is used in the
     * layout.
     */
    private void refresh() {
        myView.reset();
        myFBReaderApp.clearTextCaches();
        myView.repaint();
    }

    /** Keeps the place and tells the host how far the reader is. */
    public void onPageChanged() {
        FBView view = myFBReaderApp.getTextView();
        // A null position skips saving, but progress is still reported.
        ZLTextFixedPosition position = view.getCurrentPosition();
        if (position != null)
            SharedPref.saveData("position_" + getBookId(), position.ParagraphIndex + "," + position.ElementIndex);
        HashMap<String, String> progress = new HashMap<>();
        progress.put("page", String.valueOf(view.getCurrentPageNumber()));
        progress.put("total", String.valueOf(view.getBookPageCount()));
        progress.put("percent", String.valueOf(view.getProgress()));
        // Relies on the listener set by initActivity.
        listener.tryUpdateProgressOfBook(getBookId(), progress);
    }

    /** The next page of a preview needs the full book: a free one to download, else to buy. */
    public void tryPurchaseBook() {
        if ("YES".equals(option("is_free_of_full_version", "NO")))
            listener.tryDownloadBook(getBookId());
        else
            listener.tryReadTotalBook(getBookId());
    }

    public void tryShareBook(String bookId, String title, String text) {
        listener.tryShareBook(bookId, title, text);
    }

    public void openVideoPlayer(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the file in whatever app handles video MIME types through ACTION_VIEW.
        intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
        startActivity(intent);
    }

    public SQLiteBooksDatabase getCollection() {
        return SQLiteBooksDatabase.Instance(this);
    }

    /** Shows the images of list ("path::caption", paths under folderPath) from index on. */
    public void openPhotolistImage(String folderPath, ArrayList<String> list, int index) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.parseColor(option("fullPageBgColor", "#555555")));
        // The adapter is given the dialog, and a tap on a photo dismisses it through the listener
        // below.
        PhotolistPageAdapter adapter = new PhotolistPageAdapter(this, list, folderPath, dialog);
        adapter.setOnTapListener(new PhotolistPageAdapter.TapListener() {
            @Override
            public void OnTapListener() {
                dialog.dismiss();
            }
        });
        pager.setAdapter(adapter);
        // The adapter also follows page changes, besides supplying the pages.
        pager.setOnPageChangeListener(adapter);
        pager.setCurrentItem(index);
        dialog.setContentView(pager);
        dialog.show();
    }

    public void toggleMenu() {
        myMenu.setVisibility(myMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void hideMenu() {
        if (myMenu != null)
            myMenu.setVisibility(View.GONE);
    }

    private LinearLayout createMenu() {
        LinearLayout menu = new LinearLayout(this);
        // Dark grey at an alpha of 230 out of 255, so the page shows faintly through.
        menu.setBackgroundColor(Color.argb(230, 40, 40, 40));
        // Hidden until toggleMenu shows it.
        menu.setVisibility(View.GONE);
        addMenuButton(menu, R.string.reader_font_smaller, new Runnable() {
            public void run() {
                changeFontSize(-2);
            }
        });
        addMenuButton(menu, R.string.reader_font_larger, new Runnable() {
            public void run() {
                changeFontSize(2);
            }
        });
        addMenuButton(menu, R.string.reader_colours, new Runnable() {
            public void run() {
                String current = SharedPref.readData("color_profile", ColorProfile.DAY);
                // Finds the current profile's index; an unknown value leaves i equal to the
                // length, so with 11 profiles (11 + 1) % 11 = 1 picks NIGHT, and CUSTOM at 10
                // wraps round to DAY.
                int i = 0;
                while (i < PROFILES.length && !PROFILES[i].equals(current))
                    i++;
                SharedPref.saveData("color_profile", PROFILES[(i + 1) % PROFILES.length]);
                refresh();
            }
        });
        addMenuButton(menu, R.string.reader_page_turn, new Runnable() {
            public void run() {
                ZLView.Animation[] turns = ZLView.Animation.values();
                // Moves to the next animation by ordinal, wrapping after the last; it is stored by
                // name and the name is shown.
                int next = (myFBReaderApp.getTextView().getAnimationType().ordinal() + 1) % turns.length;
                SharedPref.saveData("page_animation", turns[next].name());
                Toast.makeText(EPUBReader.this, turns[next].name(), Toast.LENGTH_SHORT).show();
            }
        });
        addMenuButton(menu, R.string.reader_add_bookmark, new Runnable() {
            public void run() {
                FBView view = myFBReaderApp.getTextView();
                ZLTextFixedPosition start = view.getCurrentPosition();
                // Without a current position no bookmark is made.
                if (start == null)
                    return;
                // The bookmark spans from the start of the current page to its end and has no
                // annotation.
                view.saveMark(start, view.getPage(ZLView.PageIndex.current).getEnd(), Bookmark.BOOKMARK, null);
                Toast.makeText(EPUBReader.this, R.string.reader_bookmark_added, Toast.LENGTH_SHORT).show();
            }
        });
        addMenuButton(menu, R.string.reader_marks, new Runnable() {
            public void run() {
                showMarks();
            }
        });
        addMenuButton(menu, R.string.reader_custom_colours, new Runnable() {
            public void run() {
                showColourPicker();
            }
        });
        return menu;
    }

    private void addMenuButton(LinearLayout menu, int label, final Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        // With zero width and weight 1 in the default horizontal layout, every button gets an
        // equal share of the row.
        menu.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Makes the letters bigger or smaller by step, within the book's bounds, and keeps the size. */
    private void changeFontSize(int step) {
        float min = Float.parseFloat(option("min_font_size", "12"));
        float max = Float.parseFloat(option("max_font_size", "36"));
        // The step applies to the stored sp size before clamping: 35 + 2 = 37 is clamped to 36 and
        // stored as "36.0".
        float size = Math.max(min, Math.min(max, Float.parseFloat(SharedPref.readData("font_size", "18")) + step));
        SharedPref.saveData("font_size", String.valueOf(size));
        // fontSize clamps again and converts the sp value to pixels for the view.
        myFBReaderApp.getTextView().setFontSize(fontSize(size));
        refresh();
    }

    /** Lists this book's marks; one chosen can be gone to or deleted. */
    private void showMarks() {
        final List<Bookmark> marks = myFBReaderApp.getTextView().loadMarks();
        String[] items = new String[marks.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = marks.get(i).getText().length() > 60 ? marks.get(i).getText().substring(0, 60) + "…" : marks.get(i).getText();
        new AlertDialog.Builder(this).setTitle(R.string.reader_marks).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // items was built in the same order, so which indexes marks directly.
                final Bookmark mark = marks.get(which);
                new AlertDialog.Builder(EPUBReader.this).setMessage(mark.getText())
                        .setPositiveButton(R.string.reader_go, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After the jump, the menu is hidden, the page is redrawn, and the
                                // new position is saved and reported.
                                myFBReaderApp.getTextView().gotoPosition(mark);
                                hideMenu();
                                refresh();
                                onPageChanged();
                            }
                        })
                        .setNegativeButton(R.string.reader_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by row id; refresh redraws the page without the mark.
                                getCollection().deleteBookmark(mark);
                                refresh();
                            }
                        }).show();
            }
        }).show();
    }

    /** Picks the custom profile's background and text colours, and shows the book in them. */
    private void showColourPicker() {
        ColorPickerView picker = new ColorPickerView(this);
        picker.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(String name, int barColor, int color, float value) {
                // Keeps only the RGB part as six hex digits: 0xFF336699 gives "336699".
                String hex = String.format("%06X", color & 0xFFFFFF);
                // A change from the part named "bg" sets the background, and a change from any
                // other part sets the text colour.
                if ("bg".equals(name)) {
                    SharedPref.saveData("custom_background_color", hex);
                    ColorProfile.setBackGroundColor(ColorProfile.CUSTOM, hex);
                } else {
                    SharedPref.saveData("custom_Text_color", hex);
                    ColorProfile.setRegularText(ColorProfile.CUSTOM, hex);
                }
                // Switches to the custom profile so the new colour shows at once.
                SharedPref.saveData("color_profile", ColorProfile.CUSTOM);
                refresh();
            }
        });
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sums the picker's height and the bar's height and margins, so the whole picker fits in
        // the dialog.
        int height = (int) (getResources().getDimension(R.dimen.color_pricker_height)
                + getResources().getDimension(R.dimen.color_pricker_bar_magrin_top)
                + getResources().getDimension(R.dimen.color_pricker_bar_height)
                + getResources().getDimension(R.dimen.color_pricker_bar_magrin_bottom));
        dialog.setContentView(picker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the search screen that carries data moves the page.
        if (requestCode == SEARCH && resultCode == RESULT_OK && data != null) {
            myFBReaderApp.getTextView().gotoPosition(new ZLTextFixedPosition(
                    data.getIntExtra("paragraph", 0), data.getIntExtra("element", 0), 0));
            refresh();
            onPageChanged();
        }
    }
}
