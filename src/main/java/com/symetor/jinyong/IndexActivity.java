/*
 * Builds and runs the main shelf screen of a book app: a horizontally scrolling strip holds a left
 * panel, a center area (top bar, book grid or list, bottom bar) and a settings panel on the right.
 * Book records come from JsonDatas, are ordered by storeAndReloadSort and pushed into whichever of
 * the grid or list layer is visible, while checkType reapplies version, layout and sort in that
 * order. On start, Splash hands a server path or a saved file name to JSONData.shareJSON on a
 * worker thread, and a repeating handler task re-validates a saved login against the server.
 * Layers, the data list and flags live in static fields so static helpers and callbacks can reach
 * them, and the cover, bookmark, search and login screens are opened with "version" and "list"
 * extras of "1" or "0".
 */
package com.symetor.jinyong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.jinyong.epubreader.EbookReader;
import com.symetor.jinyong.json.JSONData;
import com.symetor.jinyong.json.JsonDatas;
import com.symetor.jinyong.other.Check;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.InstallationIdentifier;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Save;
import com.symetor.jinyong.other.Values;
import com.symetor.jinyong.widgets.ScrollMenu;
import com.solvitix.jy_tc.VersionLanguage;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity {
	/**
	 * Application context kept for LoginRemove, which is static and has no activity of its own to
	 * clear the Weibo token with.
	 */
	private static Context sContext;
	/**
	 * Set to this activity in onCreate; the static helpers use it for strings, data loading and
	 * dialogs, so they must not run before onCreate.
	 */
	public static Context context;
	private LanguageString languageString;
	private static TopBar topBar;
	private BtmBar btmBar;
	private FrameLayout leftMenu;
	private FrameLayout centerMenu;
	private FrameLayout rightMenu;
	private SettingLayer settingLayer;
	private FrameLayout bgLayer;
	private LinearLayout mainLayer;

	/**
	 * At most one about popup exists at a time; showAboutLayer replaces it and quitApp hides it.
	 */
	private PopupLayer popupLayer = null;
	private static SelectSortLayer selectSortLayer;
	/**
	 * Width budget for both side panels together; each side gets half of it, scaled through
	 * DeviceInfo.size.
	 */
	private int menuWidth = 800;
	/**
	 * Layers are static so the static version, layout and sort helpers can refresh them.
	 */
	public static BookGridLayer bookGridLayer;
	public static BookListLayer bookListLayer;
	/**
	 * Query string of the last login request; chckLogin fills it before starting the request
	 * thread that reads it.
	 */
	static String user_info = "";
	// Set when the user confirms moving the log-in to this device; the next check asks for it.
	static boolean forceNewHWID = false;
	/**
	 * On/off labels chosen by language() from Values.language.
	 */
	public static String on_txt;
	public static String off_txt;
	/**
	 * Current sort name; storeAndReloadSort recognizes "bookname", "stroke", "year", "wordnum" and
	 * "bought", and the screen starts with "bookname".
	 */
	public static String sort_type = "bookname";

	/**
	 * Book records as string maps; the show methods replace the list with a fresh copy of
	 * JsonDatas data, and sortList reorders it in place.
	 */
	private static ArrayList<HashMap<String, String>> dataList;
	public static ProgressDialog progressBar;
	/**
	 * Handler bound to the looper of the thread that first loads this class; Splash and chckLogin
	 * post their UI work through it.
	 */
	private static Handler handler = new Handler();
	public static ScrollMenu scrollMenu;
	/**
	 * true selects the "v2" data and the year2/wordnum2 sort keys; false selects "v1" and
	 * year1/wordnum1.
	 */
	public static boolean isNewVersion = false;
	/**
	 * true when the list layer is shown instead of the grid.
	 */
	static boolean isListType = false;

	private SsoHandler mSsoHandler;
	/**
	 * Weibo token read in onCreate; LoginRemove and LogOutRequestListener clear it.
	 */
	private static Oauth2AccessToken mAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// WbSdk.install runs before the SsoHandler is created; if building the handler throws, the
		// error is only logged and mSsoHandler stays null.
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"http://www.sina.com", "email");

		WbSdk.install(this, authInfo);
		try {
			mSsoHandler = new SsoHandler(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sContext = getApplicationContext();
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// strictModeEnabled is a field initialised to true, so this runs on every create: disk and
		// network use on the main thread is logged, and a leaked SQLite object ends the process.
		if (strictModeEnabled) {
			StrictMode
					.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads().detectDiskWrites()
							.detectNetwork()
							.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}

		// Window features must be requested before any content view is set, which setupWidgets
		// does later inside init.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Starts in the v1 data set; showNewVersion switches it to "v2".
		Values.v1or2 = "v1";
		progressBar = new ProgressDialog(this);
		Window window = progressBar.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// The progress dialog window is drawn at 90% opacity.
		wl.alpha = 0.9f;
		window.setAttributes(wl);
		progressBar.setMessage("Loading...");
		progressBar.setCanceledOnTouchOutside(false);
		Values.context = this;

		// init needs progressBar and context, both set above.
		init();

		// The thread only hands the sort back to the UI thread, so it runs as a queued step after
		// onCreate has returned.
		new Thread() {
			public void run() {

				runOnUiThread(new Runnable() {
					public void run() {
						storeAndReloadSort(sort_type);
					}

				});
			}
		}.start();

	}

	/**
	 * Two sources decide the language: VersionLanguage.language picks the locale written into the
	 * current Configuration (anything but "chs" gives traditional Chinese), while Values.language
	 * picks the on/off labels.
	 */
	public void language() {
		Configuration config = context.getResources().getConfiguration();
		if (VersionLanguage.language.equals("chs")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
			Log.d("debug_robin", "Locale.SIMPLIFIED_CHINESE");
		} else {
			config.locale = Locale.TRADITIONAL_CHINESE;
			Log.d("debug_robin", "Locale.TRADITIONAL_CHINESE");
		}

		if (Values.language.equals("chs")) {
			on_txt = getString(R.string.sc_ON);
			off_txt = getString(R.string.sc_OFF);
		} else {
			on_txt = getString(R.string.tc_ON);
			off_txt = getString(R.string.tc_OFF);
		}
	}

	/**
	 * Opens the reader on a fixed path, title and book id, passing the current version and layout
	 * flags as "1" or "0".
	 */
	private void goToReader() {
		Intent intent = new Intent();
		intent.setClass(this, EbookReader.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", "/sdcard/Download/ebook_encrypt");
		bundle.putString("title", "Title");
		bundle.putString("bookid", "11");
		if (isNewVersion) {
			bundle.putString("version", "1");
		} else {
			bundle.putString("version", "0");
		}
		if (isListType) {
			bundle.putString("list", "1");
		} else {
			bundle.putString("list", "0");
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onPause() {
		// Dismissing here keeps the progress dialog from staying attached when the activity leaves
		// the foreground.
		super.onPause();
		if (progressBar != null)
			progressBar.dismiss();
	}

	@Override
	protected void onDestroy() {
		if (topBar != null)
			topBar.destroy();
		if (btmBar != null)
			btmBar.destroy();
		if (settingLayer != null)
			settingLayer.destroy();
		if (bookGridLayer != null)
			bookGridLayer.destroy();
		if (selectSortLayer != null)
			selectSortLayer.destroy();
		// Stops the repeating login check so it does not keep running after the activity is gone.
		loginHandler.removeCallbacks(runnableCode);

		super.onDestroy();
	}

	/**
	 * Order matters: the ID is read first, texts and intent flags before the widgets are built,
	 * listeners need the widgets, and checkType needs the bars and layers. The login check is
	 * posted last, so its first run happens after init returns.
	 */
	public void init() {
		getHWID();
		startLoad();
		language();
		getInfo();
		setupWidgets();
		listener();
		// A saved logged-in state shows the log-out image on the side-menu button before the first
		// check runs.
		if (Values.isLogined == true) {
			SettingLayer.login.setBackgroundResource(R.raw.side_menu_logout);
		}
		checkType();
		loginHandler.post(runnableCode);
	}

	public void getHWID() {
		// Values.HWID holds the installation identifier sent with each file-list and login
		// request.
		Values.HWID = InstallationIdentifier.id(context);
	}

	private void getInfo() {
		languageString = new LanguageString();
		languageString.language(this);
		progressBar.setMessage(languageString.loading_txt);

		DeviceInfo.getDeviceSize(this);

		// Extras "version" and "list" equal to "1" turn the flags on, any other value turns them
		// off; a missing bundle or key throws inside the try and leaves the static flag as it was.
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		try {
			String get_version = bundle.getString("version");
			if (get_version.equals("1"))
				isNewVersion = true;
			else
				isNewVersion = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String get_list = bundle.getString("list");
			if (get_list.equals("1"))
				isListType = true;
			else
				isListType = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startLoad() {
		Splash();
	}

	public void confirmNetwork() {
		// Choosing Yes writes an empty checkNetwork.ddp under the data directory and closes this
		// activity.
		AlertDialog alertDialog = new AlertDialog.Builder(this)

				.setMessage("Network")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Save.SaveTextToFile("checkNetwork.ddp",
										Values.DATA_PATH + "dpa.jinyongsc", "");
								finish();
							}
						})

				.show();

	}

	private void setupWidgets() {
		// The background frame fills the window and keeps the screen on while shown.
		bgLayer = new FrameLayout(this);
		bgLayer.setKeepScreenOn(true);

		bgLayer.setBackgroundColor(Color.WHITE);

		this.setContentView(bgLayer);

		scrollMenu = new ScrollMenu(this);
		// With menuWidth 800 the strip holds a left panel of size(400), the center at screen width
		// and a right panel of size(400); scrolling to size(400) hides the left panel so the
		// center fills the screen at start.
		scrollMenu.setScrollSize(menuWidth / 2);
		bgLayer.addView(scrollMenu);
		scrollMenu.scrollTo(DeviceInfo.size(menuWidth / 2), 0);

		mainLayer = new LinearLayout(this);
		mainLayer.setOrientation(LinearLayout.HORIZONTAL);

		// Strip width is size(800) plus the screen width, exactly the three panels side by side.
		scrollMenu.addView(mainLayer, new FrameLayout.LayoutParams(
				DeviceInfo.size(menuWidth) + DeviceInfo.SCREEN_WIDTH,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// LEFT Menu
		leftMenu = new FrameLayout(this);
		leftMenu.setBackgroundColor(Color.parseColor("#f0f0f0"));
		mainLayer.addView(leftMenu, new LinearLayout.LayoutParams(
				DeviceInfo.size(menuWidth / 2), ViewGroup.LayoutParams.MATCH_PARENT));

		// Main Menu
		centerMenu = new FrameLayout(this);
		centerMenu.setBackgroundColor(Color.parseColor("#ffffff"));
		mainLayer.addView(centerMenu, new LinearLayout.LayoutParams(
				DeviceInfo.SCREEN_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));

		// Right Menu
		rightMenu = new FrameLayout(this);
		rightMenu.setBackgroundColor(Color.parseColor("#f0f0f0"));
		mainLayer.addView(rightMenu, new LinearLayout.LayoutParams(
				DeviceInfo.size(menuWidth / 2), ViewGroup.LayoutParams.MATCH_PARENT));

		addToCenterLayer();
		addToRightLayer();

		// The sort picker floats over everything, centered with side margins of size(50), and
		// starts hidden.
		selectSortLayer = new SelectSortLayer(this);
		FrameLayout.LayoutParams FLP_000 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		FLP_000.setMargins(DeviceInfo.size(50), 0, DeviceInfo.size(50), 0);
		bgLayer.addView(selectSortLayer, FLP_000);
		selectSortLayer.setVisibility(View.GONE);
	}

	private void addToRightLayer() {

		settingLayer = new SettingLayer(this);
		FrameLayout.LayoutParams settingLayerLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rightMenu.addView(settingLayer, settingLayerLP);

	}

	private void addToCenterLayer() {

		topBar = new TopBar(this);
		FrameLayout.LayoutParams topBarLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.size(252),
				Gravity.TOP);
		centerMenu.addView(topBar, topBarLP);

		FrameLayout.LayoutParams contentLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);

		// The content frame is inset by the top bar height (252) and the bottom bar height (110)
		// so the grid and list sit between the bars.
		contentLP.setMargins(0, DeviceInfo.size(252), 0, DeviceInfo.size(110));

		// The grid is filled once here with the version flag false; checkType later refreshes it
		// with the real flags.
		dataList = new ArrayList<>(JsonDatas.getJinYungData(this));

		topBar.setSortTxt(R.string.bookname_sort_txt);
		bookGridLayer = new BookGridLayer(this);
		centerMenu.addView(bookGridLayer, contentLP);
		bookGridLayer.refreshLayer(dataList, false);

		// Both layers share contentLP and overlap; visibility decides which one is seen.
		bookListLayer = new BookListLayer(this);
		centerMenu.addView(bookListLayer, contentLP);
		bookListLayer.setVisibility(View.GONE);

		btmBar = new BtmBar(this);
		FrameLayout.LayoutParams btmBarLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.size(110),
				Gravity.BOTTOM);
		centerMenu.addView(btmBar, btmBarLP);
	}

	private void showAboutLayer(int type) {
		// An existing popup is destroyed and removed before its replacement is added on top of
		// bgLayer.
		if (popupLayer == null) {
			popupLayer = new PopupLayer(this, type, "about");
		} else {
			popupLayer.destroy();
			bgLayer.removeView(popupLayer);
			popupLayer = new PopupLayer(this, type, "about");
		}
		bgLayer.addView(popupLayer);
	}

	/**
	 * Version first, then layout, then sort: each show method reloads dataList unsorted, so the
	 * sort has to come last to leave the visible layer ordered by sort_type.
	 */
	static void checkType() {
		if (isNewVersion) {
			showNewVersion();
		} else {
			showOldVersion();
		}

		if (isListType) {
			showListType();
		} else {
			showGridType();
		}

		storeAndReloadSort(sort_type);
	}

	private void textSetting(TextView view, int size, int color) {

		view.setTextColor(color);
		view.setPadding(0, 0, 0, 0);
		view.setGravity(Gravity.CENTER);
		// The text size is passed through DeviceInfo.size so it scales with the device.
		view.getPaint().setTextSize(DeviceInfo.size(size));

	}

	/**
	 * Switching version reloads the data and refreshes only the layer currently on screen; the
	 * hidden layer is refreshed when the layout changes.
	 */
	private static void showNewVersion() {
		isNewVersion = true;
		Values.v1or2 = "v2";
		dataList = new ArrayList<>(JsonDatas.getJinYungData(context));
		topBar.selectVersion(1);
		if (bookListLayer != null && bookListLayer.isShown()) {
			bookListLayer.refreshLayer(dataList, isNewVersion);
		} else if (bookGridLayer != null && bookGridLayer.isShown()) {
			bookGridLayer.refreshLayer(dataList, isNewVersion);
		}
	}

	private static void showOldVersion() {
		isNewVersion = false;
		Values.v1or2 = "v1";
		dataList = new ArrayList<>(JsonDatas.getJinYungData(context));
		topBar.selectVersion(0);
		if (bookListLayer != null && bookListLayer.isShown()) {
			bookListLayer.refreshLayer(dataList, isNewVersion);
		} else if (bookGridLayer != null && bookGridLayer.isShown()) {
			bookGridLayer.refreshLayer(dataList, isNewVersion);
		}
	}

	/**
	 * The list layer is made visible before it is refreshed, so storeAndReloadSort, which checks
	 * isShown, later picks this layer.
	 */
	private static void showListType() {
		dataList = new ArrayList<>(JsonDatas.getJinYungData(context));
		isListType = true;
		topBar.selectFormat(1);
		bookGridLayer.setVisibility(View.GONE);
		bookListLayer.setVisibility(View.VISIBLE);
		bookListLayer.refreshLayer(dataList, isNewVersion);
	}

	private static void showGridType() {
		dataList = new ArrayList<>(JsonDatas.getJinYungData(context));
		isListType = false;
		topBar.selectFormat(0);
		bookListLayer.setVisibility(View.GONE);
		bookGridLayer.setVisibility(View.VISIBLE);
		bookGridLayer.refreshLayer(dataList, isNewVersion);
	}

	private void listener() {
		// While the sort picker is open, any top-bar tap only closes it. Version and layout
		// actions fall through to re-apply the current sort; setting, sort, bookmark and search
		// return early.
		topBar.setOnTopBarListener(new TopBar.OnTopBarListener() {
			public void onData(String type_data, String type_action) {
				if (selectSortLayer != null && selectSortLayer.isShown()) {
					selectSortLayer.setVisibility(View.GONE);
					return;
				}

				if (type_action.equals("setting")) {
					scrollMenu.scrollToRightMenu();
					return;
				}
				else if (type_action.equals("oldversion")) {
					showOldVersion();
				} else if (type_action.equals("newversion")) {
					showNewVersion();
				} else if (type_action.equals("grid")) {
					showGridType();
				} else if (type_action.equals("list")) {

					showListType();
				} else if (type_action.equals("sort")) {
					if (selectSortLayer != null && !selectSortLayer.isShown()) {
						selectSortLayer.setVisibility(View.VISIBLE);
					}
					return;
				} else if (type_action.equals("bookmark")) {
					goToBookmarkPage();
					return;
				} else if (type_action.equals("search")) {
					goToSearchPage();
					return;
				}
				// The thread immediately queues the sort on the UI thread, so it runs after this
				// click handler returns.
				new Thread() {
					public void run() {

						runOnUiThread(new Runnable() {
							public void run() {
								storeAndReloadSort(sort_type);
							}

						});
					}
				}.start();
			}
		});

		// Items 0 to 3 open the about popup of that type; 4 opens login; 5 opens the video screen
		// when Values.language is "cht" and login otherwise.
		settingLayer.setOnSettingListener(new SettingLayer.OnSettingListener() {
			public void onData(int type_data, String type_action) {
				if (type_action.equals("close")) {
					scrollMenu.scrollToRightMenu();
				} else if (type_action.equals("select")) {
					if (type_data == 0) {
						showAboutLayer(0);
					} else if (type_data == 1) {
						showAboutLayer(1);
					} else if (type_data == 2) {
						showAboutLayer(2);
					} else if (type_data == 3) {
						showAboutLayer(3);
					} else if (type_data == 4) {
						goToLoginPage();
					} else if (type_data == 5) {
						
						if (Values.language.equals("cht")) {
							 Intent intent = new Intent();
							    intent.setClass(IndexActivity.this, VideoActivity.class);
							    startActivity(intent);
						} else {
							goToLoginPage();
						}
					}
				}
			}
		});

		// "new_select" opens the cover page with version "1" and "old_select" with "0"; other
		// actions are ignored.
		bookGridLayer.setOnBookGridListener(new BookGridLayer.OnBookGridListener() {
			public void onData(int type_data, String id, String type_action) {
				if (type_action.equals("new_select")) {
					goToCoverPage(id, "1", type_action);
				} else if (type_action.equals("old_select")) {
					goToCoverPage(id, "0", type_action);
				}
			}
		});

		bookListLayer.setOnBookListListener(new BookListLayer.OnBookListListener() {
			public void onData(int type_data, String id, String type_action) {
				if (type_action.equals("new_select")) {
					goToCoverPage(id, "1", type_action);
				} else if (type_action.equals("old_select")) {
					goToCoverPage(id, "0", type_action);
				}
			}
		});

		// The picker's action string is used directly as the sort name.
		selectSortLayer.setOnSortListener(new SelectSortLayer.OnSortListener() {
			public void onData(int type_data, String type_action) {
				storeAndReloadSort(type_action);
			}
		});

	}

	/**
	 * Sorts the list in place and returns the same list. Negating rhs-versus-lhs gives ascending
	 * order on the key's text with case ignored: values "b" and "A" end up as "A", "b". Every
	 * record must hold the key, since a null from get cannot be compared.
	 */
	private static ArrayList<HashMap<String, String>> sortList(
			ArrayList<HashMap<String, String>> array_data, String sortKey) {
		final String NEW_KEY = sortKey;
		Collections.sort(array_data, new Comparator<HashMap<String, String>>() {
			public int compare(HashMap<String, String> lhs,
					HashMap<String, String> rhs) {
				return rhs.get(NEW_KEY)
						.compareToIgnoreCase(lhs.get(NEW_KEY)) * -1;
			}
		});
		return array_data;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back never reaches the default handler; quitApp decides what it closes.
		case KeyEvent.KEYCODE_BACK:
			quitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A tap on a book while the side menu or sort picker is open only closes that; otherwise
	 * BookTypeActivity gets the book id, the given version string and the list flag.
	 */
	private void goToCoverPage(String id, String app_version,
			String type_action) {
		if (Values.menu == true) {
			scrollMenu.scrollToRightMenu();
			return;
		} else if (selectSortLayer != null && selectSortLayer.isShown()) {
			selectSortLayer.setVisibility(View.GONE);
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, BookTypeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("bookid", id);
		bundle.putString("version", app_version);
		if (isListType) {
			bundle.putString("list", "1");
		} else {
			bundle.putString("list", "0");
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Bookmark, search and login screens all receive the same "version" and "list" extras built
	 * from the current flags.
	 */
	private void goToBookmarkPage() {
		Intent intent = new Intent();
		intent.setClass(this, BookmarkActivity.class);
		Bundle bundle = new Bundle();
		if (isNewVersion) {
			bundle.putString("version", "1");
		} else {
			bundle.putString("version", "0");
		}
		if (isListType) {
			bundle.putString("list", "1");
		} else {
			bundle.putString("list", "0");
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void goToSearchPage() {
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		Bundle bundle = new Bundle();
		if (isNewVersion) {
			bundle.putString("version", "1");
		} else {
			bundle.putString("version", "0");
		}
		if (isListType) {
			bundle.putString("list", "1");
		} else {
			bundle.putString("list", "0");
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void goToLoginPage() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		Bundle bundle = new Bundle();
		if (isNewVersion) {
			bundle.putString("version", "1");
		} else {
			bundle.putString("version", "0");
		}
		if (isListType) {
			bundle.putString("list", "1");
		} else {
			bundle.putString("list", "0");
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * OK only closes the dialog.
	 */
	private void checkNetworkAlert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(languageString.check_network_msg);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				languageString.ok_txt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		alertDialog.show();
	}

	/**
	 * Back closes the top-most overlay first: popup, then sort picker, then side menu; only when
	 * none is open does it ask to quit, and OK ends the process with System.exit.
	 */
	private void quitApp() {
		if (popupLayer != null && popupLayer.getVisibility() == View.VISIBLE) {
			popupLayer.setVisibility(View.GONE);
			return;
		} else if (selectSortLayer != null && selectSortLayer.isShown()) {
			selectSortLayer.setVisibility(View.GONE);
			return;
		} else if (Values.menu == true) {
			scrollMenu.scrollToRightMenu();
			return;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(languageString.quit_txt);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				languageString.ok_txt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				languageString.no_txt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		alertDialog.show();
	}

	/**
	 * Handler on the activity's thread; init posts runnableCode to it and onDestroy removes it.
	 */
	private Handler loginHandler = new Handler();
	// Re-checks the login state periodically while logged in
	private Runnable runnableCode = new Runnable() {
		public void run() {
			if (Values.isLogined) {
				chckLogin();
			}
			// Rescheduling happens whether or not the user is logged in, so checks start once a
			// login exists.
			loginHandler.postDelayed(this, Values.CHECK_LOGIN_PERIOD);
		}
	};

	protected boolean strictModeEnabled = true;

	/**
	 * Runs on a worker thread: after 100 ms it posts the file-list work to the main handler, then
	 * polls every 500 ms until Values.isDL_Connecter is false.
	 */
	public void Splash() {

		Log.d("debug_robin_hwid", "Splash::");

		Thread thread = new Thread() {
			public void run() {
				try {
					sleep(100);
					getHWID();

					Values.isDL_Connecter = true;
					handler.post(new Runnable() {
						public void run() {
							// Format "dd:hh" gives for example "07:03" on the 7th at 3 o'clock, so
							// times1[0] is the day of month "07", which is stored in times.ddp.
							String times = (String) DateFormat.format("dd:hh",
									new Date());
							String[] times1 = times.split(":");
							Check.checkNetwork();
							if (Check.checkNetwork()) {
								Save.SaveTextToFile("times.ddp",Values.DATA_PATH + "dpa.jinyongsc",
										times1[0]);
								getHWID();
								// With network, the file-list path carries the language and the
								// installation ID as query parameters, and an empty
								// checkNetworks.ddp is written afterwards.
								String hwid_path = "https://shop.example/jmbookstore/connecter/"
										+ "filelist_jy.php?lang="
										+ Values.language;
								hwid_path = hwid_path + "&hwid=" + Values.HWID;
								Log.d("debug_robin",
										"hwid path:: hwid and lang --- display here ---");
								JSONData.shareJSON(hwid_path);
								Save.SaveTextToFile("checkNetworks.ddp",
										Values.DATA_PATH + "dpa.jinyongsc", "");
							} else {

								// Without network a saved file under dpa.jinyongsc is loaded
								// instead and the wait flag is cleared; if that file is missing
								// the network is checked once more and, if now reachable, the list
								// is requested as above.
								File file1 = new File(Values.DATA_PATH
										+ "dpa.jinyongsc/"
										+ "3B611719EE950BCC74E");
								if (file1.exists()) {
									JSONData.shareJSON("3B611719EE950BCC74E");
									Values.isDL_Connecter = false;
								} else {
									if (Check.checkNetwork()) {
										Save.SaveTextToFile("times.ddp",
												Values.DATA_PATH
														+ "dpa.jinyongsc",
												times1[0]);
										getHWID();
										String hwid_lang_path = "https://shop.example/jmbookstore/connecter/"
												+ "filelist_jy.php?lang="
												+ Values.language;
										hwid_lang_path = hwid_lang_path
												+ "&hwid=" + Values.HWID;
										JSONData.shareJSON(hwid_lang_path);
										Values.isDL_Connecter = false;
									} else {
										// With no network and no saved file the flag stays true,
										// so the worker keeps polling.
										Values.isDL_Connecter = true;
									}
								}
							}
						}
					});
					while (Values.isDL_Connecter) {
						sleep(500);
					}

				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	/**
	 * Runs on the main handler. A login counts as saved when email.ddp, user.ddp and
	 * login_type.ddp exist and the type does not contain "none", which LoginRemove writes. With
	 * network the query is built per type and sent on a thread whose reply updates the state;
	 * without network the saved login is kept and checkType runs directly.
	 */
	public static void chckLogin() {
		handler.post(new Runnable() {
			public void run() {
				File file = null;
				File fileEmailExist = null;
				File fileUidExist = null;
				File fileLoginTypeExist = null;

				String login_type = "";
				SettingLayer.login
						.setBackgroundResource(R.raw.side_menu_login);

				file = new File(Values.DATA_PATH + "/autologin.ddp");
				fileLoginTypeExist = new File(Values.DATA_PATH
						+ "/login_type.ddp");
				fileEmailExist = new File(Values.DATA_PATH + "/email.ddp");
				fileUidExist = new File(Values.DATA_PATH + "/user.ddp");
				login_type = Load.readTextFromFile(Values.DATA_PATH
						+ "/login_type.ddp");
				if (fileEmailExist.exists() && fileUidExist.exists()
						&& fileLoginTypeExist.exists()
						&& !login_type.contains("none")) {
					Values.isLogined = true;
					SettingLayer.login
							.setBackgroundResource(R.raw.side_menu_logout);

					String login_id = Load.readTextFromFile(Values.DATA_PATH
							+ "/login_id.ddp");
					String login_email = Load.readTextFromFile(Values.DATA_PATH
							+ "/email.ddp");
					String login_pwd = Load.readTextFromFile(Values.DATA_PATH
							+ "/user.ddp");

					if (Check.checkNetwork()) {

						try {

							// "hhc" logins send the URL-encoded email and password read from the
							// files; "facebook", "sina" and "qq" send the stored login_id with a
							// job name. Every variant carries the installation ID, forceNewHWID=0
							// and the language.
							if (login_type.equals("hhc") == true) {
								user_info = Values.LOGIN_ID
										+ URLEncoder
												.encode(login_email, "UTF-8")
										+ "&" + Values.LOGIN_PASSWORD
										+ URLEncoder.encode(login_pwd, "UTF-8")
										+ "&use_HWID=" + Values.HWID
										+ "&forceNewHWID=0" + "&lang="
										+ Values.language;
								SettingLayer.login
										.setBackgroundResource(R.raw.side_menu_logout);
							}

							else if (login_type.equals("facebook") == true) {
								user_info = "job=fb_login&" + "id="
										+ login_id + "&use_HWID=" + Values.HWID
										+ "&forceNewHWID=0" + "&lang="
										+ Values.language;
								SettingLayer.login
										.setBackgroundResource(R.raw.side_menu_logout);
							}

							else if (login_type.equals("sina") == true) {

								user_info = "job=wb_login&" + "id=" + login_id
										+ "&use_HWID=" + Values.HWID
										+ "&forceNewHWID=0" + "&lang="
										+ Values.language;
								SettingLayer.login
										.setBackgroundResource(R.raw.side_menu_logout);
							} else if (login_type.equals("qq") == true) {
								user_info = "job=qq_login&" + "id=" + login_id
										+ "&use_HWID=" + Values.HWID
										+ "&forceNewHWID=0" + "&lang="
										+ Values.language;
								SettingLayer.login
										.setBackgroundResource(R.raw.side_menu_logout);
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						// The request runs off the main thread; its answer is handled back on it.
						new Thread() {
							public void run() {
								// When forceNewHWID is set the query goes out with forceNewHWID=1,
								// and the flag is cleared right after so only this one request
								// asks for it.
								final String login_result = Load
										.postJSONData(Values
												.getUserLoginPath(Values.retryLogin)
												+ (forceNewHWID ? user_info.replace("forceNewHWID=0", "forceNewHWID=1") : user_info));
								forceNewHWID = false;
								handler.post(new Runnable() {
									public void run() {
										try {
											JSONObject jObj = new JSONObject(
													login_result.toString());
											try {

												// "false" logs the user out and deletes the saved
												// login through LoginRemove; "true" saves the uid
												// and the whole response in the data directory; any
												// other value changes nothing.
												if (jObj.getString("login_result").equals(
														"false") == true) {
													jObj.getString("error_message");

													Values.isLogined = false;
													SettingLayer.login
															.setBackgroundResource(R.raw.side_menu_login);
													LoginRemove();
													Log.d("debug_pmt", "automatically logged out");
									
												} else if (jObj.getString("login_result")
														.equals("true") == true) {
													Values.isLogined = true;
													Save.saveTextToFile(Values.DATA_PATH
															+ "/login_uid.ddp",
															jObj.getString("uid"));

													SettingLayer.login
															.setBackgroundResource(R.raw.side_menu_logout);
													Save.saveTextToFile(
															Values.DATA_PATH
																	+ "dpa.jinyongsc/3B611719EE950BCC74E123",
															login_result);
												}

											} catch (JSONException e) {
												Values.isLogined = false;
												SettingLayer.login
														.setBackgroundResource(R.raw.side_menu_login);
												e.printStackTrace();
											}
										} catch (JSONException e) {
											Values.isLogined = false;
											SettingLayer.login
													.setBackgroundResource(R.raw.side_menu_login);
											e.printStackTrace();
										}
										// checkType runs after every reply so the shelf is rebuilt
										// for the new state.
										checkType();
									}
								});
							}
						}.start();
						// Returning keeps the checkType at the end from running as well; the reply
						// handler runs it instead.
						return;
					}
				} else {
					Values.isLogined = false;
					SettingLayer.login
							.setBackgroundResource(R.raw.side_menu_login);
				}
				checkType();
			}
		});
	}

	/**
	 * Deletes the saved login response, xlogin.ddp, login.ddp and every dateCache_ file in the
	 * data directory, then writes "none" as login type and uid so chckLogin treats the user as
	 * logged out. A valid Weibo token is cleared too.
	 */
	public static void LoginRemove() {
		new File(Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E123")
				.delete();
		new File(Values.DATA_PATH + "/xlogin.ddp").delete();
		Values.isLogined = false;
		new File(Values.DATA_PATH + "/login.ddp").delete();
		File directory = new File(Values.DATA_PATH);
		File[] files = directory.listFiles();
		if (files != null) {
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().startsWith("dateCache_")) {
						files[i].delete();
					}
				}
			}
		}
		Save.saveTextToFile(Values.DATA_PATH + "/login_type.ddp", "none");
		Save.saveTextToFile(Values.DATA_PATH + "/login_uid.ddp", "none");

		if(mAccessToken!= null && mAccessToken.isSessionValid())
		{
			AccessTokenKeeper.clear(sContext);
			mAccessToken = new Oauth2AccessToken(); 
		}
		

	}

	/**
	 * Button labels follow Values.language: "cht", "chs", or English for anything else. Yes shows
	 * the progress dialog and, when type is "true", sets forceNewHWID and runs chckLogin, so the
	 * next login request carries forceNewHWID=1.
	 */
	public static void confirm_showAlert(String msg, final String type) {
		String yes_txt = "";
		String no_txt = "";
		if (Values.language.equals("cht")) {
			yes_txt = context.getString(R.string.tc_ok);
			no_txt = context.getString(R.string.tc_no);
		} else if (Values.language.equals("chs")) {
			yes_txt = context.getString(R.string.sc_ok);
			no_txt = context.getString(R.string.sc_no);
		} else {
			yes_txt = context.getString(R.string.en_ok);
			no_txt = context.getString(R.string.en_no);
		}

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setMessage(msg);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yes_txt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showProgressBar();

						new Thread() {
							public void run() {
								try {
									if (type.equals("true")) {
										forceNewHWID = true;

										chckLogin();
									}

									closeProgressBar();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, no_txt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closeProgressBar();
					}
				});
		alertDialog.show();
	}

	/**
	 * progressBar is created in onCreate, so these need onCreate to have run.
	 */
	public static void showProgressBar() {
		progressBar.show();
	}

	public static void closeProgressBar() {
		progressBar.cancel();
	}

	/**
	 * Handles a Weibo log-out reply: a "result" of "true" in any case clears the stored token; an
	 * empty reply, another value or unparsable JSON leave it, and SDK errors are ignored.
	 */
	static class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)) {
						AccessTokenKeeper.clear(context);
						mAccessToken = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
		}

	}

	/**
	 * Stores the sort name, maps it to a record key and sorts dataList: "bookname" uses
	 * "nameorder", "bought" uses "is_bought", and "year" and "wordnum" take suffix 2 or 1 from
	 * isNewVersion. An unknown name is still stored but leaves the list, top-bar text and layers
	 * untouched.
	 */
	public static void storeAndReloadSort(String sort) {

		sort_type = sort;

		if (sort_type.equals("stroke")) {
			topBar.setSortTxt(R.string.stroke_sort_txt);
			dataList = sortList(dataList, "stroke");
		} else if (sort_type.equals("bookname")) {
			topBar.setSortTxt(R.string.bookname_sort_txt);
			dataList = sortList(dataList, "nameorder");
		} else if (sort_type.equals("year")) {
			topBar.setSortTxt(R.string.year_sort_txt);
			if (isNewVersion) {
				dataList = sortList(dataList, "year2");
			} else {
				dataList = sortList(dataList, "year1");
			}

		} else if (sort_type.equals("wordnum")) {
			topBar.setSortTxt(R.string.wordnum_sort_txt);
			if (isNewVersion) {
				dataList = sortList(dataList, "wordnum2");
			} else {
				dataList = sortList(dataList, "wordnum1");
			}
		} else if (sort_type.equals("bought")) {
			topBar.setSortTxt(R.string.bought_sort_txt);
			dataList = sortList(dataList, "is_bought");
		}
		if (sort_type != null) {
			if (sort_type.equals("bookname") || sort_type.equals("wordnum")
					|| sort_type.equals("stroke") || sort_type.equals("bought")
					|| sort_type.equals("year")) {

				// Only the visible layer is refreshed with the sorted list.
				if (bookListLayer != null && bookListLayer.isShown())
					bookListLayer.refreshLayer(dataList, isNewVersion);
				else if (bookGridLayer != null && bookGridLayer.isShown())
					bookGridLayer.refreshLayer(dataList, isNewVersion);
				// A recognized sort also hides the picker, so choosing an option closes it.
				selectSortLayer.setVisibility(View.GONE);
			}
		}
	}
}
