/*
 * Shows a book stored as unpacked files in a WebView. The book is either a plain folder, with
 * list.txt giving its pages and setting.plist giving its margins, or an unpacked EPUB, whose
 * contents list and table of contents are read with epublib. onCreate defers setup by 100 ms, then
 * runs check_version, getDeviceSize and book_cover_layout, whose steps fill the fields that later
 * steps read. loadwebview writes each page to a rewritten "backup_" copy and loads it. The
 * WebViewClient's onPageFinished then finds the page index, restores the scroll position, updates
 * the page counter and autosaves the position through Database.
 */
package com.symetor.jinyong.ebookreader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.symetor.jinyong.IndexActivity;
import com.symetor.jinyong.R;
import com.symetor.jinyong.download.DownloadZipFile;
import com.symetor.jinyong.download.DownloadZipFile.OnDownloadListener;
import com.symetor.jinyong.download.ZipFolder;
import com.symetor.jinyong.ebookreader.ImageLayer.OnImageViewListener;
import com.symetor.jinyong.other.Encrypt;
import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Save;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.apache.commons.io.FileUtils;

public class book_reader_ebook extends Activity {
	
	/**
	 * Set to "ebook" for a plain folder book and to "epub" for an unpacked EPUB. getBookInfo
	 * chooses it from whether a "type" extra is present. Because the field is static, the value
	 * outlives the instance until the next getBookInfo call.
	 */
	static String bookType="ebook";

	public String date, time;
	/**
	 * Read from the "cover_path" extra; AutoSave appends it to the saved url of epub books only.
	 */
	static String coverPath = "";

	/**
	 * Holds the most recent player started by a sound link. Each sound link creates a new player
	 * and replaces this reference; onDestroy stops and releases whichever one is current.
	 */
	MediaPlayer player;
	/**
	 * Rows for the epub table-of-contents ListView, each map holding "Title" and "Url";
	 * indexListConent rebuilds it and EbookIndexAdapter displays it.
	 */
	ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
	HashMap<String, Object> map;

	LinearLayout web_bg;
	LinearLayout web_layout;
	LinearLayout tool_bar;
	EbookIndexAdapter listAdapter;
	ImageLayer imgLayer;
	font_layout font;
	ebook_bookmark bookmark;
	ImageView backBtn, fontBtn, indexBtn, zoomBtn, coverImg, main_Btn, rotaBtn,
			back_line, index_line, font_line, main_line, zoom_line, rota_line;
	MyWebView webview;
	ListView index_list;
	Database db;

	// 取epub解壓縮內的資料
	String[] list_name, list_link, list_title;

	int width, height;
	int font_size;
	String type;

	/**
	 * Margins in pixels for a folder book's WebView, in the order left, top, right, bottom.
	 * getBookInfo converts them from setting.plist values laid out for a 320x480 page.
	 */
	int[] dict_num = new int[4];
	/**
	 * new_index_list is the position in list_name of the page on screen; it is -1 until a page
	 * finishes loading or a bookmark sets it. scroll is the offset that onPageFinished restores
	 * after a bookmark load.
	 */
	int new_index_list = -1, scroll = 0; // index_list目前點選的東西
	boolean isIndex = true;
	boolean isEncrypted=false;
	String ops_path="";
	String bookmark_data="";
	String[] dict;
	/**
	 * Created on the main thread; the preview timer thread posts the return-to-index action
	 * through it, and page turns are delayed through it.
	 */
	Handler handler = new Handler();
	/**
	 * WebView scale captured in setViews; on non-4.x devices setInitialScale uses it as the 1x
	 * base, and doubleClick doubles it.
	 */
	float DefaultScale;
	/**
	 * isFourVersion picks the zoom method: on 4.x devices the page file's viewport and image
	 * widths are rewritten, otherwise setInitialScale is used. onStart clears isLoadData, so
	 * onResume rereads the cached reader values only when it runs without a preceding onStart.
	 * isBook decides whether AutoSave writes anything.
	 */
	boolean isFourVersion = false,isLoadData=true,isBook=true;
	LinearLayout layout_main_btn;
	ebook_btn bottom_btn_list;
	Context context;
	ProgressDialog progressBar,progress2;
	/**
	 * Default sizes; addTopBtnsBarView recomputes the three button sizes from the screen.
	 */
	float scaledDensity = 1f;
	int btn_width = 75;
	int btn_height = 65;
	int bottom_btn_height=50;
	FrameLayout.LayoutParams layout;
	AbsoluteLayout base;
	/**
	 * Returning true marks the long press as handled, so the WebView starts no default long-press
	 * action.
	 */
	public OnLongClickListener disableLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View arg0) {
			return true; // 停用長按
		}
	};

	/**
	 * isStopTimeRun is the loop exit flag of the preview timer thread, and leaving the activity
	 * sets it. isBookmark, set by bookmark(), makes onPageFinished's delayed step scroll to the
	 * saved offset once.
	 */
	boolean isStopTimeRun=true,isBookmark;
	/**
	 * Fraction of the scroll range, offset by half the view height, that setFontSize uses to keep
	 * the reading position after text reflows.
	 */
	float scroll_setsize=0;
	boolean isBookmarkShow=false;
	private OnClickListener goBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// An open bookmark panel takes priority: the first press only closes it.
			if(isBookmarkShow){
				hideBookmark();
				isBookmarkShow=false;
			}else{
			// Nothing shown here ever clears isIndex, so this branch goes to the main activity.
			if (isIndex) {
				GoToMianActivity();
			} else if (webview.canGoBack() == true) {
				webview.goBack();
			}
			}
		}
	};
	
	
	private boolean isRota=false,ischanging=false;
	private OnClickListener goRota = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles vertical writing mode and reloads the current page. ischanging tells
			// onPageFinished to restore the proportional position saved in scroll_Y under the new
			// layout.
			if(!isRota)
				isRota=true;
			else
				isRota=false;
			
			ischanging=true;
			loadwebview(list_name[new_index_list],true);
		}
	};
	
	
	
	private OnClickListener goMain = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isBookmarkShow){
				hideBookmark();
				isBookmarkShow=false;
			}else{
				GoToMianActivity();
		}
		}
	};
	
	boolean isShow_font=false;
	private OnClickListener goFont = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isBookmarkShow){
				hideBookmark();
				isBookmarkShow=false;
			}
			// The font panel works as a toggle; reset_btn both hides it and clears the flag.
			if(!isShow_font){
				font.showBtn();
				isShow_font=true;
			}else{
				reset_btn();
			}
		}
	};
	
	boolean isShowIndex=false;
	private OnClickListener goIndex = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isBookmarkShow){
				hideBookmark();
				isBookmarkShow=false;
			}
			// Epub books toggle the ListView of table-of-contents entries, while folder books load
			// their own index.html instead.
			if(!bookType.equals("ebook")){
				if(!isShowIndex){
					isShowIndex=true;
					index_list.setVisibility(View.VISIBLE);
					indexListConent();
				}else{
					isShowIndex=false;
					index_list.setVisibility(View.GONE);
				}
			}else{
				loadwebview("index.html",true);
			}
		}
	};
	
	private OnClickListener goCover = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the drawable as well as hiding the view drops the reference to the decoded
			// cover bitmap.
			coverImg.setImageDrawable(null);
			coverImg.setVisibility(View.GONE);
		}
	};
	
	
	boolean isZoomPage;
	private OnClickListener goZoom = new OnClickListener() {
		@Override
		public void onClick(View v) {
			doubleClick();
		}
	};

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隱藏標題列
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隱藏程式狀態列
		context = this;
		setContentView(R.layout.jinyung_book_reader_ebook);
		progressBar = new ProgressDialog(this);
		progressBar.setMessage("Loading...");
		progressBar.show();
		// The setup work reads files and may zip the book on the main thread; posting it 100 ms
		// later lets the progress dialog appear first.
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				check_version();
				getDeviceSize();
				book_cover_layout();
				progressBar.cancel();
			}
			
		}, 100);
	}
	
	/**
	 * Sets isFourVersion when the release string starts with "4." or the model matches one listed
	 * model. For example, "4.4.2" gives true, while "2.3.6" and "5.0" give false.
	 */
	public void check_version(){
		String sv = android.os.Build.VERSION.RELEASE;
		String model = android.os.Build.MODEL;
		if (sv.startsWith("4.") || model.equals("GT-N7000"))
			isFourVersion = true;
		else
			isFourVersion = false;
	}
	
	

	public void onStart() {
		super.onStart();
		isLoadData=false;
	}

	/**
	 * onPause writes title, name and path joined by "###", and at least three parts are needed to
	 * restore them. For example, "T###N###/sd/b/" gives title "T", name "N" and path "/sd/b/".
	 */
	public void onResume() {
		super.onResume();
		if(!isLoadData)
			isLoadData=true;
		else{
			String ebook_value=Load.readTextFromFile("/data/data/com.symetor.jinyung/.cache/ebook_data.ddp");
			String [] value=ebook_value.split("###");
			if(value!=null&&value.length>2){
				EbookValues.ebook_reader_title=value[0];
				EbookValues.ebook_reader_name=value[1];
				EbookValues.ebook_reader_path=value[2];
			}
		}
	}

	/**
	 * Saves the three static reader values so onResume can restore them if the process has reset
	 * them.
	 */
	public void onPause() {
		super.onPause();
		String save_data=EbookValues.ebook_reader_title+"###"+EbookValues.ebook_reader_name+"###"+EbookValues.ebook_reader_path;
		Save.saveTextToFile(
				"/data/data/com.symetor.jinyung/.cache/ebook_data.ddp",save_data);
	}

	/**
	 * Maps the screen density to the WebView's default zoom; any density other than low, medium or
	 * high leaves the setting unchanged.
	 */
	public void onRestart() {
		super.onRestart();
		int version = getResources().getDisplayMetrics().densityDpi;
		switch (version) {
		case DisplayMetrics.DENSITY_LOW: // 120
			webview.getSettings().setDefaultZoom(ZoomDensity.CLOSE);
			break;
		case DisplayMetrics.DENSITY_MEDIUM: // 160
			webview.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
			break;
		case DisplayMetrics.DENSITY_HIGH: // 240
			webview.getSettings().setDefaultZoom(ZoomDensity.FAR);
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.stop();
			player.release();
		}
		db.close();
		System.gc();
		finish();
	}

	/**
	 * The order matters. getBookInfo uses the width and height from getDeviceSize, and findViews
	 * creates the views that setViews and ClickListener configure. StartRun fills list_name for
	 * epub books before addViews loads the first page.
	 */
	public void book_cover_layout() {
		getBookInfo();
		findViews(); // 取得元件
		drawViews(); // 繪圖
		setViews(); // 設定實作內容(呼叫、讀取)
		ClickListener();
		if(!bookType.equals("ebook"))
			StartRun();
		addViews();
	}
	
	
	public void getBookInfo(){
		Bundle binder = getIntent().getExtras();
		// String.split takes a regular expression, and "." in it matches any character. For
		// example, "/sd/books/abc.epub" gives resources "/sd/books/abc" and reader path
		// "/sd/books/abc/".
		String[] str=binder.getString("path").split(".epub");
		EbookValues.resources=str[0];
		EbookValues.ebook_reader_path=str[0]+"/";
		bookmark_data=binder.getString("bookmark");
		EbookValues.ebook_reader_name=binder.getString("bookName");
		checkPreview(binder.getString("bookid"));
		try{
			type=binder.getString("type");
			// A book opened without a type is a plain ebook folder.
			bookType = type == null ? "ebook" : "epub";
		}catch(Exception e){
			
		}
		
		// If the extra is absent, Str is null, equals throws, and the catch sets isBook to false.
		// A present value other than "isBook" leaves isBook at its initial true.
		try {
			String Str = binder.getString("bookReader");
			if (Str.equals("isBook"))
				isBook = true;
		} catch (Exception e) {
			isBook = false;
		}
		
		try{
			coverPath=binder.getString("cover_path");
		} catch(Exception e){
			e.printStackTrace();
		}
		
		
		// Each line of list.txt names one page file, in reading order. The lines are joined with
		// "&&" and split again, and lineNO copies exactly one entry per line.
		if(bookType.equals("ebook")){
			File file = new File(EbookValues.resources+"/list.txt");
			StringBuilder text = new StringBuilder();
			int lineNO = 0;
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append("&&");
					lineNO++;
				}
				String[] textStr = text.toString().split("&&");
				list_name = new String[lineNO];
				for (int i = 0; i < lineNO; i++) {
					list_name[i] = textStr[i];
				}
			} catch (IOException e) {
			}
			// Converts four values for a 320x480 layout into pixel margins. The vertical values
			// scale against the screen height less 66 and 50 pixels.
			dict = xml_reader.book_xml("file://" + EbookValues.resources + "/setting.plist");
			if (dict != null && dict.length == 4) {
				for (int i = 0; i < dict.length; i++) {
					dict_num[i] = Integer.parseInt(dict[i]);
					if (i == 0)
						dict_num[0] = (int) ((float) dict_num[0] / 320f * width);
					else if (i == 1)
						dict_num[1] = (int) ((float) dict_num[1] / 480f * (height - (66) - 50));
					else if (i == 2) {
						// In effect, the third value acts as a box width: right margin = (320 -
						// w), scaled, minus the left margin. For example, x=20 and w=280 on a 720
						// px screen give left 45 and right 90-45=45.
						dict_num[2] = 320 - dict_num[2];
						dict_num[2] = (int) ((float) dict_num[2] / 320f * width);
						dict_num[2] = dict_num[2] - dict_num[0];
					} else if (i == 3) {
						dict_num[3] = 480 - dict_num[3];
						dict_num[3] = (int) ((float) dict_num[3] / 480f * (height - (66) - 50));
						dict_num[3] = dict_num[3] - dict_num[1];
					}
				}
			} else {
				// Without exactly four values, the book gets zero margins.
				dict_num = new int[4];
				for (int i = 0; i < dict_num.length; i++) {
					dict_num[i] = 0;
				}
			}
			// Only folder books read the encryption flag; epub books keep isEncrypted false.
			isEncrypted =xml_reader.encrypt_book_xml("file://" + EbookValues.ebook_reader_path
							+ "setting.plist");
		}
		if (isEncrypted)
			Log.v("is encrypted", ":encrypted");
		else
			Log.v("no encrypt", ":no encrypt");
	}
	
	
	/**
	 * Finds the .opf path in META-INF/container.xml by splitting the text on double quotes, and
	 * keeps the directories before the file name as ops_path. For example, "OEBPS/content.opf"
	 * gives "OEBPS", "a/b/c.opf" gives "a/b", and a bare "content.opf" gives "".
	 */
	public void StartRun(){
		ops_path="";
		int i=0,j=0;
		File file=new File(EbookValues.ebook_reader_path+"META-INF/container.xml");
		try {
			String[] list=FileUtils.readFileToString(file).split("\"");
			if(list!=null&&list.length>1){
				for(i=0;i<list.length;i++){
					if(list[i].endsWith(".opf")){
						String[] list2=list[i].split("/");
						if(list2!=null&&list2.length>1){
							for(j=0;j<list2.length;j++){
								if(j!=list2.length-1){
									if(ops_path.equals(""))
										ops_path=list2[j];
									else
										ops_path+="/"+list2[j];
								}
							}
						}else
							ops_path="";
						// Setting i to the length ends the outer loop after the first .opf match.
						i=list.length;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		file=new File(EbookValues.resources);
		if(!file.exists())
			file.mkdir();
		// Builds zip.epub from every entry of the book folder, but only if it does not exist yet.
		// Later opens reuse it. ebook_reader_path plus "zip.epub" names the same file as resources
		// plus "/zip.epub".
		file=new File(EbookValues.resources+"/zip.epub");
		if(!file.exists()){
			file=new File(EbookValues.resources);
			File[] list=file.listFiles();
			if(list!=null){
				String[] path_list=new String[list.length];
				for(i=0;i<path_list.length;i++){
					path_list[i]=list[i].getPath();
				}
				try {
					ZipFolder.zipFolder(path_list, EbookValues.ebook_reader_path+"zip.epub");
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
		}
		
		try { 
		     FileInputStream fin = new FileInputStream(EbookValues.resources+"/zip.epub"); 
		     EpubReader epubReader = new EpubReader(); 
		     Book book = epubReader.readEpub(fin); 
		     EbookValues.ebook_reader_name=book.getTitle();
		     // list_name takes the hrefs of book.getContents() in list order. Page turns and the
		     // page counter index into this array.
		     int n = book.getContents().size(); 
		     list_name=new String[n];
		     for (i = 0; i <n; i++) 
		         list_name[i] = book.getContents().get(i).getHref(); 
		     // Only the references in the returned list are read, so list_title[i] and
		     // list_link[i] stay paired by index.
		     List<TOCReference> tocs = book.getTableOfContents().getTocReferences();
		     list_link=new String[tocs.size()];
		     list_title=new String[tocs.size()];
		     i=0;
		     for (TOCReference r:tocs){
		    	 list_title[i]=r.getTitle();
		    	 list_link[i]=r.getCompleteHref();
		    	 i++;
		     }
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	public void getDeviceSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		scaledDensity = dm.scaledDensity;
		width = dm.widthPixels;
		height = dm.heightPixels;
	}
	
	/**
	 * Converts scaled pixels to pixels, rounding to nearest. For example, 18 at scaledDensity 2.0
	 * gives 36.5, which truncates to 36.
	 */
	public int convertToPx(int value) {
		return (int) (value * scaledDensity + 0.5f);
	}

	/**
	 * addTopBtnsBarView runs here, after getDeviceSize, because it sizes the buttons from width
	 * and height and needs layout_main_btn to be found first.
	 */
	public void findViews() {
		bottom_btn_list=new ebook_btn(this);
		bookmark=new ebook_bookmark(this);
		font=new font_layout(this);
		layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		base=new AbsoluteLayout(this);
		tool_bar=new LinearLayout(this);
		web_bg=(LinearLayout)findViewById(R.id.webBg);
		web_layout=(LinearLayout)findViewById(R.id.webPanel);
			webview=new MyWebView(this);
		webview.setBackgroundColor(Color.TRANSPARENT); 
		index_list = (ListView) findViewById(R.id.index_ebook_list);
		layout_main_btn=(LinearLayout)findViewById(R.id.layout_main_btn);
		addTopBtnsBarView();
		coverImg = new ImageView(this);
	}
	private void addTopBtnsBarView() {
		int h = height;
		int w = width;
		// h becomes the short side and w the long side, so the sizes come out the same in either
		// orientation.
		if (height > width) {
			h = width;
			w = height;
		}
		// On wide screens, button width is 15.625% of the short side and the other sizes keep the
		// 75:65:50 ratio. For example, 720x1280 (ratio 0.5625) gives width 112, height 97 and
		// bottom bar 74. Otherwise sizes follow the long side: 768x1024 gives height 83, width 95
		// and bottom bar 64.
		if ((float) h / (float) w <= 0.6) {
			btn_width = (int) ((float) h * 0.15625f);
			btn_height = btn_width * 65 / 75;
			bottom_btn_height=btn_width * 50 / 75;
		} else {
			btn_height = (int) ((float) w * 0.08125f);
			btn_width = 75 * btn_height / 65;
			bottom_btn_height = (int) ((float) w * 0.0625f);
		}
		LinearLayout layout= new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL); 
		layout.setGravity(Gravity.END|Gravity.BOTTOM);
		layout.setBackgroundResource(R.drawable.top_menu_bg);
		layout_main_btn.addView(layout,LinearLayout.LayoutParams.FILL_PARENT,btn_height);
		rotaBtn=new ImageView(context);
		zoomBtn=new ImageView(context);
		backBtn=new ImageView(context);
		main_Btn=new ImageView(context);
		fontBtn=new ImageView(context);
		indexBtn=new ImageView(context);
		back_line=new ImageView(context);
		index_line=new ImageView(context);
		font_line=new ImageView(context);
		main_line=new ImageView(context);
		zoom_line=new ImageView(context);
		rota_line=new ImageView(context);
		rotaBtn.setBackgroundResource(R.drawable.reader_rota_btn);
		zoomBtn.setBackgroundResource(R.drawable.ebook_zoom_in);
		backBtn.setBackgroundResource(R.drawable.btn_magazine_back);
		main_Btn.setBackgroundResource(R.drawable.menu_main);
		fontBtn.setBackgroundResource(R.drawable.btn_magazine_font);
		indexBtn.setBackgroundResource(R.drawable.btn_magazine_index);
		back_line.setBackgroundResource(R.drawable.top_menu_line);
		index_line.setBackgroundResource(R.drawable.top_menu_line);
		font_line.setBackgroundResource(R.drawable.top_menu_line);
		main_line.setBackgroundResource(R.drawable.top_menu_line);
		zoom_line.setBackgroundResource(R.drawable.top_menu_line);
		rota_line.setBackgroundResource(R.drawable.top_menu_line);

		// Each button is preceded by a 1 px divider. Because the row is gravity END, the group
		// sits against the right edge.
		layout.addView(rota_line,1,btn_height);
		layout.addView(rotaBtn,btn_width,btn_height);
		layout.addView(zoom_line,1,btn_height);
		layout.addView(zoomBtn,btn_width,btn_height);
		layout.addView(font_line,1,btn_height);
		layout.addView(fontBtn,btn_width,btn_height);
		layout.addView(back_line,1,btn_height);
		layout.addView(backBtn,btn_width,btn_height);
		layout.addView(main_line,1,btn_height);
		layout.addView(main_Btn,btn_width,btn_height);
		layout.addView(index_line,1,btn_height);
		layout.addView(indexBtn,btn_width,btn_height);
		if(bookType.equals("ebook")){
			zoomBtn.setVisibility(View.GONE);
			zoom_line.setVisibility(View.GONE);
		}else{
			rotaBtn.setVisibility(View.GONE);
			rota_line.setVisibility(View.GONE);
		}
		// After these two lines, the zoom button and its divider are gone for both book types;
		// zooming is still reachable by double tap.
		zoomBtn.setVisibility(View.GONE);
		zoom_line.setVisibility(View.GONE);
	}
	/**
	 * bg.png is preferred over bg.jpg, and white is used when neither exists; getCoverView does
	 * the decoding.
	 */
	private void drawViews() {
		
		File bg_png=new File(EbookValues.ebook_reader_path+"bg.png");
		File bg_jpg=new File(EbookValues.ebook_reader_path+"bg.jpg");
		if(bg_png.exists()){
			Drawable ll = getCoverView(EbookValues.ebook_reader_path+"bg.png");
			web_bg.setBackground(ll);
		}else if(bg_jpg.exists()){
			Drawable ll = getCoverView(EbookValues.ebook_reader_path+"bg.jpg");
			web_bg.setBackground(ll);
		}else{
			web_bg.setBackgroundColor(Color.WHITE);
		}
		
	}

	/**
	 * Tapping an entry loads its Url through loadwebview as a book file, then hides the list.
	 */
	public void addIndexList() {
			listAdapter = new EbookIndexAdapter(this, mylist);
			index_list.setAdapter(listAdapter);
			index_list.setClickable(true);
			index_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							String mString = (String) (mylist.get(position)
									.get("Url"));
							loadwebview(mString,true);
							isShowIndex=false;
							index_list.setVisibility(View.GONE);
						}
					});
	}
	
	
	public void indexListConent() {
		mylist.clear();
		for (int i = 0; i < list_title.length; i++) {
			map = new HashMap<String, Object>();
			// Concatenating with "" turns a null title or link into the text "null" rather than
			// storing null.
			map.put("Title", ""+list_title[i]);
			map.put("Url", ""+list_link[i]);
			mylist.add(map);
		}
		index_list.setAdapter(listAdapter);
	}
	
	@SuppressWarnings("deprecation")
	private void setViews() {
		webview.setOnLongClickListener(disableLongClick); // 禁止長按
		webview.setKeepScreenOn(true);
		webview.setScrollbarFadingEnabled(true); // 沒用拖曳時消除捲軸
		DefaultScale = webview.getScale();
		// Falls back to font step 2 if the cached value is missing or unparsable. The default font
		// size is convertToPx(12 + 3*step), so step 2 gives 18 sp.
		try {
			font_size = Integer
					.parseInt(Load
							.readTextFromFile("/data/data/com.symetor.jinyung/.cache/font_size.ddp"));
		} catch (Exception e) {
			font_size = 2;
		}
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);  
		// Folder books use the plist margins plus room for the bottom bar; epub books reserve only
		// the bottom bar.
		if(bookType.equals("ebook")){
			p.setMargins(dict_num[0], dict_num[1], dict_num[2], dict_num[3]+bottom_btn_height);
		}else{
			p.setMargins(0, 0, 0, bottom_btn_height);
		}
		web_layout.addView(webview,p); 

		webview.getSettings().setDefaultFontSize(convertToPx(12+(3*font_size)));
		myWebClient = new WebViewClient() {
			// Every URL the page tries to open is handled here and returns true, so the WebView
			// never navigates on its own. Plain links go through loadwebview with isfile false and
			// get the same rewriting as pages.
			public boolean shouldOverrideUrlLoading(WebView wbv, String url) {
				Log.v("override", "url:" + url);
				if(url.startsWith("photolist://")){
					openImageView(url);
					return true;
				}else if(url.startsWith("tt://")&&((url.endsWith(".jpg")||url.endsWith(".png")))){
					openImageView(url.replace("tt://", ""));
					return true;
				}else if(url.startsWith("ad://")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("ad://", "http://")));
					startActivity(intent);
					return true;
				}else if(url.endsWith(".pdf")){
					final String[] url2={url};
					File file=new File(EbookValues.resources+"/"+Encrypt.getMD5(url));
					if(!file.exists()){
						if(progress2==null){
							progress2=new ProgressDialog(context);
							progress2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progress2.setMax(100);
						}
						progress2.setProgress(0);
						progress2.show();
						DownloadZipFile down=new DownloadZipFile(url2,"",EbookValues.resources+"/"+Encrypt.getMD5(url));
						down.setOnDownloadListener(new OnDownloadListener(){
							@Override
							public void progressMsg(String msg) {
								if(msg!=null){
									if(msg.equals("finish") || msg.equals("error")){
										progress2.cancel();
									}else{
										// Progress messages carry the percentage after
										// "&percentage=". For example, "x&percentage=42" sets the
										// bar to 42.
										String[] str=msg.split("&percentage=");
										if(str!=null&&str.length>1){
											int progress = Integer.parseInt(str[1]);
											progress2.setProgress(progress);
										}
									}
								}
							}});
					}
					return true;
				}else if(url.startsWith("soundloop")){
					String [] file=url.split("//");
					final Uri uri = Uri.parse(EbookValues.ebook_reader_path+file[1]);
					 player = MediaPlayer.create(context, uri);
					player.setLooping(true);
					player.setVolume(100,100);
					player.start();
					return true;
				}else if(url.startsWith("sound")){
					String [] file=url.split("//");
					final Uri uri = Uri.parse(EbookValues.ebook_reader_path+file[1]);
					 player = MediaPlayer.create(context, uri);
					player.setLooping(false);
					player.setVolume(100,100);
					player.start();
					return true;
				}else if(url.startsWith("stopsound")){
					if(player!=null)
						player.stop();
					return true;
				}
				loadwebview(url,false);
				return true;
			}

			public void onLoadResource(WebView wbv, String url) {
			}

			public void onPageFinished(WebView wbv, String url) {
				// Matches both the page and its rewritten "backup_" copy, and the last match wins.
				// For example, ".../backup_ch2.html" with list_name ["ch1.html","ch2.html"] gives
				// index 1.
				for(int i=0;i<list_name.length;i++){
					if(url.endsWith("/backup_"+list_name[i])||url.endsWith("/"+list_name[i])){
						new_index_list=i;
						EbookValues.ebook_reader_page=""+new_index_list;
					}
				}
				// When no entry matches and no index is set yet, index 1 is used.
				if (new_index_list == -1)
					new_index_list = 1;
				// Waits one second for the content size to settle. It then applies a pending
				// bookmark offset, or after a rotation toggle rescales the saved fraction. For
				// example, 0.5 with content 4000 and view 1000 scrolls to 1500.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						if(isBookmark){
							if(isRota)
								webview.scrollTo(scroll, 0);
							else
								webview.scrollTo(0, scroll);
						}
						isBookmark=false;
						if(ischanging){
							String []list=EbookValues.scroll_Y.split("&&");
							if(list!=null){
								if (isRota) {
									scroll=(int)(webview.getMaxWidth()
											- (Float.valueOf(list[0]) * (webview.getMaxWidth() - webview.getWidth())));
									webview.scrollTo(scroll,0);
								} else {
									scroll=(int)(Float.valueOf(list[0])
											* (webview.getContentHeight() - webview.getHeight()));
									webview.scrollTo(0,scroll);
								}
							}
						}
						ischanging=false;
						setScrollsize();
					}
				}, 1000);
				// Once a page is shown, the top bar offers the index button in place of the back
				// button.
				backBtn.setVisibility(View.GONE);
				indexBtn.setVisibility(View.VISIBLE);
				back_line.setVisibility(View.GONE);
				index_line.setVisibility(View.VISIBLE);
				AutoSave("0");
				webview.clearCache(true);
				// Shows a one-based position. For example, index 4 of 12 displays "5/" followed by
				// "12" and the page suffix.
				if(!bookType.equals("ebook"))
					bottom_btn_list.showPage((new_index_list+1)+"/"+list_name.length+getString(R.string.comic_page));
				else
					bottom_btn_list.showPage((new_index_list+1)+"/"+list_name.length+getString(R.string.ebook_page));
				bottom_btn_list.setScrollText(0);
				// For encrypted books, the decrypted file the WebView just loaded is deleted, so
				// the plain copy does not stay on disk.
				String[] urls=url.split("file://");
				if(urls.length>1){
					if(isEncrypted){
						File file=new File(urls[1]);
						if(file.exists())
							file.delete();
					}
				}
				webview.invalidate();
			}

			public void onPageStarted(WebView wbv, String url, Bitmap bitmap) {
			}

			public void onReceivedError(WebView wbv, int errorCode,
					String description, String failingUrl) {
			}

		};
		webview.setWebViewClient(myWebClient);
	}
	WebViewClient myWebClient;
	
	/**
	 * A call is ignored while the image layer is showing. The layer gets the book root and the OPF
	 * folder to resolve the path against.
	 */
	private void openImageView(String path) {
		if(!imgLayer.isShown()){
			imgLayer.setVisibility(View.VISIBLE);
			imgLayer.setPath(new String[] { EbookValues.resources, ops_path + "/" }, path);
		}
	}
	
	/**
	 * Fills Database's public fields and then calls DataAdd. When the book name or page title is
	 * null or the text "null", each is filled from the other.
	 */
	private void AutoSave(String data) {
		EbookValues.ebook_reader_title = webview.getTitle();
		if(isBook){
			DateAndTime();
			db.checkUrl();
			if (EbookValues.ebook_reader_name == null||EbookValues.ebook_reader_name.equals("null"))
				EbookValues.ebook_reader_name = "" + EbookValues.ebook_reader_title;
			if (EbookValues.ebook_reader_title == null||EbookValues.ebook_reader_title.equals("null"))
				EbookValues.ebook_reader_title = "" + EbookValues.ebook_reader_name;
			db.bookTitle=""+EbookValues.ebook_reader_title;
			db.bookName=""+EbookValues.ebook_reader_name;
			db.bookDate=date;
			db.bookTime=time;
			db.bookMsg="&&autosave";
			db.bookPos=""+data;
			// The saved url has the form path&&index, plus &&cover for epub books. For example,
			// "/sd/b/&&3&&/sd/c.jpg".
			if(bookType.equals("epub"))
				db.bookUrl=EbookValues.ebook_reader_path+"&&"+new_index_list+"&&"+coverPath;
			else
				db.bookUrl=EbookValues.ebook_reader_path+"&&"+new_index_list;
			
			db.DataAdd();
		}
	}
	
	private void ClickListener() {
		zoomBtn.setOnClickListener(goZoom);
		backBtn.setOnClickListener(goBack);
		main_Btn.setOnClickListener(goMain);
		fontBtn.setOnClickListener(goFont);
		indexBtn.setOnClickListener(goIndex);
		rotaBtn.setOnClickListener(goRota);
		webview.setOnTouchListener(goWebViewTouch);
	}
	
	/**
	 * db is created here, before any page loads, because onPageFinished calls AutoSave, which uses
	 * it. Views added to base later draw above earlier ones, so the image layer is on top.
	 */
	private void addViews(){
		addContentView(base, layout);
		db=new Database(this);
		base.addView(tool_bar, layout);
		tool_bar.setGravity(Gravity.BOTTOM);   
		tool_bar.addView(bottom_btn_list,new LinearLayout.LayoutParams(width, bottom_btn_height));
		base.addView(font, layout);
		base.addView(coverImg, layout);
		bookmark.setPadding(0, btn_height, 0, 0);
		base.addView(bookmark, layout);
	
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);  
		p.bottomMargin = bottom_btn_height;
		index_list.setLayoutParams(p);
		imgLayer=new ImageLayer(this);
		base.addView(imgLayer, layout);
		imgLayer.setVisibility(View.GONE);
		imgLayer.setOnImageViewListener(new OnImageViewListener(){
			@Override
			public void onData(String data, String type) {
				if(type.equals("close")){
					imgLayer.destroy();
					imgLayer.setVisibility(View.GONE);
				}
			}});
		// The value "0" means a fresh open. Any other value is "page&#&font&#&scroll[&#&rota]";
		// for example, "3&#&2&#&850&#&1" reopens page 3 at font step 2, offset 850, in vertical
		// mode.
		if (!bookmark_data.equals("0")) {
			if(!bookType.equals("ebook"))
				addIndexList();
			String[] str = bookmark_data.split("&#&");
				if (str != null && str.length > 2) {
					String isRota = "0";
					if(str.length>3&&str[3].equals("1"))
						isRota = "1";
					bookmark(Integer.parseInt(str[0]), Integer.parseInt(str[1]),
							Integer.parseInt(str[2]), isRota);
				}
		}else{
			// A fresh folder book shows its cover over index.html, then sets index 0; tapping the
			// cover removes it. A fresh epub book opens its first contents entry.
			if(bookType.equals("ebook")){
				if(new_index_list==-1){
					Drawable ll;
					File cover_png = new File(EbookValues.ebook_reader_path
							+ "cover.png");
					if (cover_png.exists())
						ll = getCoverView(EbookValues.ebook_reader_path
								+ "cover.png");
					else
						ll = getCoverView(EbookValues.ebook_reader_path
								+ "cover.jpg");
					if(isBookmark)
						coverImg.setVisibility(View.GONE);
					else{
						coverImg.setBackgroundColor(Color.WHITE);
						coverImg.setImageDrawable(ll);
					coverImg.setOnClickListener(goCover);
					}
					loadwebview("index.html",true);
					new_index_list=0;
				}else
					loadwebview(list_name[new_index_list],true);
			}else{
				addIndexList();
				loadwebview(list_name[0],true);
			}
		}
	}
	
	
	
	/**
	 * Each line of preview.ddp is "&"-separated: field 2 is a book id, field 3 is the allowed
	 * minutes, and field 4 is the first-open time in ms. The file is rewritten with all lines
	 * kept, and a time is stamped on this book's line when it is missing.
	 */
	private void checkPreview(final String bookid){
		isStopTimeRun=true;
		final File preview_file=new File("/data/data/com.symetor.jinyung/.cache/preview.ddp");
		if(preview_file.exists()){
			
				String prview_txt=Load.readTextFromFile("/data/data/com.symetor.jinyung/.cache/preview.ddp");
				String[] list=prview_txt.split("\n");
				if(list!=null){
					String save_str="";
					for(int i=0;i<list.length;i++){
						final float time_run;
						long check_time = 0;
						final String[] str=list[i].split("&");
						// Each line needs at least three fields for this comparison.
						if(str[2].equals(bookid)){
							Calendar calendar = Calendar.getInstance();
							if(str.length>4){
								check_time=calendar.getTimeInMillis()-Long.parseLong(str[4]);
								if(save_str.equals("")&&!list[i].equals(""))
									save_str=list[i];
								else
									save_str+="\n"+list[i];
							}else{
								if(save_str.equals("")&&!list[i].equals(""))
									save_str=list[i]+"&"+calendar.getTimeInMillis();
								else
									save_str+="\n"+list[i]+"&"+calendar.getTimeInMillis();
							}
							// The time left equals the limit minus the elapsed time. For example,
							// a 5-minute limit opened 120000 ms ago leaves 180000 ms.
							time_run=(Float.valueOf(str[3])*60f*1000f)-check_time;
							// If the limit is already past, the return to the index is posted
							// straight away.
							if(check_time>Float.valueOf(str[3])*60f*1000f){
								handler.post(new Runnable(){
									@Override
									public void run() {
										delPreview(bookid);
										preview_file.delete();
										GoToMianActivity();
									}});
							}else{
								isStopTimeRun=false;
								new Thread(){
									public void run() {
										try {
											float check_time=time_run;
											int sleepTime=10000;
											// Sleeps in 10 s steps until the remaining time drops
											// below zero or leaving sets isStopTimeRun. For
											// example, 180000 ms takes 19 sleeps, ending at
											// -10000.
											while(check_time>=0&&!isStopTimeRun){
												sleep(sleepTime);
												check_time-=sleepTime;
											}
											// An early stop leaves the remaining time positive, so
											// nothing is posted.
											if(check_time<=0){
												handler.post(new Runnable(){
													@Override
													public void run() {
														delPreview(bookid);
														preview_file.delete();
														GoToMianActivity();
													}});
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									};
								}.start();
							}
						}else{
							if(save_str.equals("")&&!list[i].equals(""))
								save_str=list[i];
							else
								save_str+="\n"+list[i];
						}
					}
					if(!save_str.equals(""))
						Save.saveTextToFile("/data/data/com.symetor.jinyung/.cache/preview.ddp",save_str);
					else
						preview_file.delete();
				}
		    }
	}
	
	
	/**
	 * Removes this book's lines from preview.ddp, and for each removed line clears the bookmark
	 * database through ebook_bookmark. Other lines are written back, or the file is deleted when
	 * none remain.
	 */
	private void delPreview(String bookid){
		File file=new File("/data/data/com.symetor.jinyung/.cache/preview.ddp");
		if(file.exists()){
			
				String prview_txt=Load.readTextFromFile("/data/data/com.symetor.jinyung/.cache/preview.ddp");
				String[] list=prview_txt.split("\n");
				if(list!=null){
					String save_str="";
					for(int i=0;i<list.length;i++){
						String[] str=list[i].split("&");
						if(str[2].equals(bookid)){
							bookmark.Database();
							bookmark.DataDeleteAll();
						}else{
							if(save_str.equals("")&&!list[i].equals(""))
								save_str=list[i];
							else
								save_str+="\n"+list[i];
						}
					}
					if(!save_str.equals(""))
						Save.saveTextToFile("/data/data/com.symetor.jinyung/.cache/preview.ddp",save_str);
					else
						file.delete();
				}
		    }
	}
	
	public void loadwebview(String url, boolean isfile) {
		String src_url=url;
		if(url.startsWith("file://")){
			String[] urls=url.split("/");
			for(int i=0;i<urls.length;i++){
				url=urls[i];
			}
		}
		String html_url = "file://" + EbookValues.ebook_reader_path + url;

		// Epub pages live under the OPF folder. A link with no OPF folder keeps its original URL.
		if (!bookType.equals("ebook")) {
			html_url = "file://" + EbookValues.ebook_reader_path
					+ ops_path + "/" + url;
			if(ops_path.equals("")&&!isfile){
				html_url=src_url;
			}
		}
		if (html_url.startsWith("file://")) {
			String book_file;
			String backup_file;
			if (bookType.equals("ebook")) {
				book_file = EbookValues.ebook_reader_path + url;
				backup_file = EbookValues.ebook_reader_path + "backup_" + url;
			} else {
				book_file = EbookValues.ebook_reader_path + ops_path + "/" + url;
				backup_file = EbookValues.ebook_reader_path + ops_path + "/" + "backup_" + url;
			}
			// The page and its backup copy must both resolve inside the book folder, or nothing
			// loads. For example, "../../etc/x" resolves outside "/sd/b" and returns here.
			if (!isInBookFolder(book_file) || !isInBookFolder(backup_file))
				return;
		}
		isZoomPage=false;
		// Encrypted folder pages are decrypted, joined with line breaks dropped, and have the
		// R.string.instead text replaced by "......". A fixed viewport goes after <head>, vertical
		// style goes before </head> when rotated, and the result is written to a backup_ copy and
		// loaded.
		if (isEncrypted&&bookType.equals("ebook")) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(EbookValues.ebook_reader_path + url);
				byte[] buffer_en = Encrypt.decrypt(Encrypt.StreamToBytes(fis));

				ByteArrayInputStream r = new ByteArrayInputStream(buffer_en);
				String str_line = "";
				try {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(r));
					String line;
					while ((line = in.readLine()) != null)
						str_line += line;
					r.close();
					in.close();
				} catch (IOException e) {
				}
				str_line = str_line.replaceAll(getString(R.string.instead), "......");
				str_line = str_line.replaceAll("<head>",
						"<head>"
						+"<meta name=\"viewport\" content=\"initial-scale=1.0, width=device-width, target-densitydpi=device-dpi, minimum-scale=1.0, maximum-scale=1.0\" /> \n"
						+"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
								);
				if(isRota)
					str_line=str_line.replace("</head>", "<style type=\"text/css\">body {" +
							"\tdirection: ltr;" +
							"\t-webkit-writing-mode: vertical-rl;" +
							"\ttext-align: left;}</style>" +
							"\n</head>");
				FileOutputStream fos = new FileOutputStream(
						EbookValues.ebook_reader_path + "backup_" + url);
				fos.write(str_line.getBytes());
				fos.close();
				webview.loadUrl("file://" + EbookValues.ebook_reader_path
						+ "backup_" + url);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			}
		} else if (bookType.equals("epub")) {
			// Epub pages are rewritten into a backup_ copy under the OPF folder. When no
			// device-dpi viewport exists, one is added and each <img> without a width gets one.
			// When one exists, 4.x devices undo an earlier 2x zoom rewrite.
			isZoomPage=false;
			zoomBtn.setBackgroundResource(R.drawable.ebook_zoom_in);
			String str_line2="";
			try {
				String [] strings=html_url.split("file://");
				if(strings.length>1){
					File file=new File(strings[1]);
					String str_line=FileUtils.readFileToString(file);
					String webPort="<meta name=\"viewport\" content=\"initial-scale=1.0, width=device-width, "
							+ "target-densitydpi=device-dpi, minimum-scale=1.0, maximum-scale=1.0\" /> \n"
							+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
					String imgWidth="";
					if(isFourVersion){
						imgWidth="<img width= \"100%\"";
					}else{
						webPort="<meta name=\"viewport\" content=\"initial-scale=1.0, width=device-width, target-densitydpi=device-dpi, minimum-scale=1.0\" /> \n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
						imgWidth="<img width=\""+(width-16)+"\" ";
					}
					// Pages without images hide the zoom button.
					if(!str_line.contains("<img ")){
						zoomBtn.setVisibility(View.GONE);
						zoom_line.setVisibility(View.GONE);
					}
					if(!str_line.contains("target-densitydpi=device-dpi")){
						str_line = str_line.replaceAll("<head>",
								"<head>"+webPort);
						// Splitting on ">" exposes each tag's text. For example, `<img
						// src="a.png"` becomes `<img width= "100%" src="a.png"`. The ">" is
						// restored between pieces, and at the end when the source ended with one,
						// because split drops trailing empty pieces.
						String[] list=str_line.split(">");
						if(list!=null){
							for(int i=0;i<list.length;i++){
								if(list[i].contains("<img")&&!list[i].contains("width")){
								list[i]=list[i].replace("<img", imgWidth);
								}
								if(i==0)
									str_line2+=list[i];
								else
									str_line2+=">"+list[i];
								if(i==list.length-1&&str_line.endsWith(">"))str_line2+=">";
							}
						}
					}else{
						// Turns a page that an earlier double tap left at 2x back into 1x on 4.x
						// devices.
						if(str_line.contains("minimum-scale=0.5, maximum-scale=2.5")&&isFourVersion){
							str_line2=str_line.replace("initial-scale=0.5", "initial-scale=1.0");
							str_line2=str_line2.replaceAll("minimum-scale=0.5, maximum-scale=2.5", "minimum-scale=1.0, maximum-scale=1.0");
							str_line2=str_line2.replaceAll("<img ", "<img width= \"100%\"");
						}else if((str_line.contains("minimum-scale=2.0, maximum-scale=2.0")||str_line.contains("<img width= \"200%\""))&&isFourVersion){
							str_line2=str_line.replace("initial-scale=2.0", "initial-scale=1.0");
							str_line2=str_line2.replaceAll("minimum-scale=2.0, maximum-scale=2.0", "minimum-scale=1.0, maximum-scale=1.0");
							str_line2=str_line2.replaceAll("<img width= \"200%\"", "<img width= \"100%\"");
						}else
							str_line2=str_line;
					}
				}
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Non-4.x devices reset to 1x through the initial scale. For example, DefaultScale 1.5
			// gives 150.
			if (!isFourVersion)
				webview.setInitialScale((int) (DefaultScale * 100));
			try {
				FileOutputStream fos = new FileOutputStream(
						EbookValues.ebook_reader_path + ops_path + "/"
								+ "backup_" + url);
				fos.write(str_line2.getBytes());
				fos.close();
				webview.loadUrl("file://" + EbookValues.ebook_reader_path
						+ ops_path + "/" + "backup_" + url);
			} catch (Exception e) {
			}
		}else if(isRota){
			// Rotated folder pages that are not encrypted get the same text replacement and
			// vertical style as the decrypt branch, without the viewport.
			try {
				FileInputStream fis = new FileInputStream(EbookValues.ebook_reader_path + url);
				
				String str_line = "";
				try {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(fis));
					String line;
					while ((line = in.readLine()) != null)
						str_line += line;
					in.close();
				} catch (IOException e) {
				}
				str_line = str_line.replaceAll(getString(R.string.instead), "......");
				if(isRota)
					str_line=str_line.replace("</head>", "<style type=\"text/css\">body {" +
							"\tdirection: ltr;" +
							"\t-webkit-writing-mode: vertical-rl;" +
							"\ttext-align: left;}</style>" +
							"\n</head>");
				FileOutputStream fos = new FileOutputStream(
						EbookValues.ebook_reader_path + "backup_" + url);
				fos.write(str_line.getBytes());
				fos.close();
				webview.loadUrl("file://" + EbookValues.ebook_reader_path
						+ "backup_" + url);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			}
		}else {
			// Non-rotated plain folder pages load directly, with no copy.
			webview.loadUrl(html_url); // 顯示閱讀內容
		}
		// After 500 ms, when the page has had time to lay out, calls setMaxWidth on rotated pages.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				if(webview!=null){
					if (isRota)
						webview.setMaxWidth();
				}
			}}, 500);
	}
	private boolean isInBookFolder(String path) {
		try {
			String base = new File(EbookValues.ebook_reader_path).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Adding the separator keeps a sibling such as "/sd/book2" from matching the base
			// "/sd/book". Any IOException counts as outside.
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private Drawable getCoverView(String path) {
		int screenshot_w = 2;
		// Sample size 2 halves each dimension, so a 1000x1500 cover decodes as 500x750. Only bg
		// images on screens wider than 480 px decode at full size. The branches below keep this
		// value.
		if((path.endsWith("/bg.jpg")||path.endsWith("/bg.png"))&&width>480)
			screenshot_w=1;
		Drawable ll = null;
		try {
			FileInputStream img = new FileInputStream(path);
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inPurgeable = true;
			bfo.inInputShareable = true;
			// RGB_565 uses two bytes per pixel instead of four.
			bfo.inPreferredConfig = Bitmap.Config.RGB_565;
			if (width > 480)
				bfo.inSampleSize = screenshot_w;
			else {
				if (path.endsWith("bg.jpg") || path.endsWith("bg.png"))
					bfo.inSampleSize = screenshot_w;
				else
					bfo.inSampleSize = screenshot_w;
			}
			Bitmap bmp = BitmapFactory.decodeStream(new BufferedInputStream(
					img), null, bfo);
			ll = new BitmapDrawable(bmp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.v("out of momory", "out of momory");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Returns null if the file is missing or decoding fails.
		return ll;
	}
	
	
	
	
	public void setScrollsize() {
		// For epub books, the title becomes the table-of-contents title whose link equals the
		// current contents href, or the book name when none matches.
		if(!bookType.equals("ebook")){
			for(int i=0;i<list_link.length;i++){
				if(list_name[new_index_list].equals(list_link[i])){
					if(list_title.length>i)
						EbookValues.ebook_reader_title=list_title[i];
					i=list_link.length;
				}else{
					EbookValues.ebook_reader_title=EbookValues.ebook_reader_name;
				}
			}
		}
		// The position is the fraction of the scroll range. For example, scrollY 1500 with content
		// 4000 and view 1000 gives 0.5. In rotated mode it is measured from the right: (maxWidth -
		// scrollX) / (maxWidth - width).
		int height=webview.getContentHeight() - webview.getHeight();
		int scroll=webview.getScrollY();
		float scrollY = (float)scroll/height;
		if(isRota){
			height=webview.getMaxWidth()-webview.getWidth();
			scrollY=(float)(webview.getMaxWidth()-webview.getScrollX())/height;
		}
		
		// Always taken from vertical values, offset by half a view. For example, (1500 - 500) /
		// 3000 gives 0.333, which setFontSize reverses.
		scroll_setsize=(float)(scroll-(webview.getHeight()/2))/height;
		if (scrollY > 1f) {
			scrollY = 1f;
		} else {
			if (scrollY < 0f)
				scrollY = 0f;
		}
		String font_size="2";
		try {
			font_size = Load
					.readTextFromFile("/data/data/com.symetor.jinyung/.cache/font_size.ddp");
		} catch (Exception e) {
		}
		// Stored as "fraction&&font&&offset&&flag". For example, "0.5&&2&&1500&&0"; onPageFinished
		// reads back field 0.
		if(isRota)
			EbookValues.scroll_Y = scrollY + "&&" + font_size +"&&"+webview.getScrollX()
					+"&&1";
		else
			EbookValues.scroll_Y = scrollY + "&&" + font_size +"&&"+webview.getScrollY()
							+"&&0";
		
		AutoSave(EbookValues.scroll_Y);
	}

	/**
	 * 500 ms after changing the size, scrolls to fraction × range plus half a view. For example,
	 * 0.333 × 3000 + 500 = 1500, which keeps the same text near the middle.
	 */
	public void setFontSize(int size) {
		webview.getSettings().setDefaultFontSize(convertToPx(size-3));
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				int height=(webview.getContentHeight() - webview.getHeight());
				webview.scrollTo(0, (int)(height*scroll_setsize)+(webview.getHeight()/2));
			}}, 500);
	}
	
	/**
	 * Does nothing on the first page; nextPage does nothing on the last.
	 */
	public void backPage(){
		if (new_index_list > 0) {
			loadwebview(list_name[new_index_list - 1],true);
		}
	}
	
	public void nextPage(){
		if (new_index_list < list_name.length - 1){
			loadwebview(list_name[new_index_list + 1],true);
		}
	}

	public void showBookmark(){
		isBookmarkShow=true;
		bookmark.showBtn();
	}
	
	public void hideBookmark(){
		isBookmarkShow=false;
		bookmark.hideBtn();
	}
	
	/**
	 * A rota of "1" turns on vertical mode, but "0" leaves the current mode. A fontsize of -1
	 * keeps the font; any other value applies it and saves it to the cache.
	 */
	public void bookmark(int page,int fontsize,int scroll,String rota){
		if(rota.equals("1"))
			isRota=true;
		isBookmark=true;
		this.scroll=scroll;
		if(fontsize!=-1){
			webview.getSettings().setDefaultFontSize(convertToPx(12+(3*fontsize)));
			Save.saveTextToFile(
					"/data/data/com.symetor.jinyung/.cache/font_size.ddp", ""+fontsize);
		}
		new_index_list=page;
		loadwebview(list_name[page],true);
	}
	
	
	public void close_activity(){
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Down and up events are compared in raw screen pixels. Returning false lets the WebView still
	 * scroll and handle the event.
	 */
	private OnTouchListener goWebViewTouch=new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 取得觸控點位置
				currentX = (int) event.getRawX();
				currentY = (int) event.getRawY();
				Start_currentX = currentX;
				Start_currentY = currentY;
				web_start_x=webview.getScrollX();
				break;

			case MotionEvent.ACTION_UP:
				int xEnd = (int) event.getRawX();
				int yEnd = (int) event.getRawY();
				int web_end_x=webview.getScrollX();
				// A swipe left of more than 50 px, with under 200 px of vertical drift and under
				// 10 px of change in WebView scroll, turns forward. For example, a swipe from
				// x=600 to x=480 gives -120 and turns forward.
				if (xEnd - Start_currentX < -50
						&& Math.abs(yEnd - Start_currentY) < 200
						&& Math.abs(web_end_x-web_start_x)<10&&!isZoomPage) {
					nextWebPage();
				} else if (xEnd - Start_currentX > 50
						&& Math.abs(yEnd - Start_currentY) < 200
						&& Math.abs(web_end_x-web_start_x)<10&&!isZoomPage) {
					backWebPage();
				} else if (Math.abs(xEnd - Start_currentX) < 30 && Math.abs(yEnd - Start_currentY) < 30) {
					if (!isDoubleClick) {
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isDoubleClick) {
									oneClick();
								}
								isDoubleClick = false;
							}
						}, 400);
						isDoubleClick = true;
					} else {
						doubleClick();
						isDoubleClick = false;
					}
				}else if (Math.abs(yEnd - Start_currentY) > 20){
						// After a vertical drag, the new position is saved once the fling has had
						// 500 ms to settle.
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								setScrollsize();
							}
							}, 500);
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				currentX2 = (int) event.getRawX();
				currentY2 = (int) event.getRawY();
				currentX = currentX2;
				currentY = currentY2;
				break;
			}
			return false;
		}
	};
	
	
	/**
	 * In vertical mode, a left swipe goes back a page, and only when scrolled to within 30 px of
	 * the end. Otherwise it goes to the next page after a 350 ms animation.
	 */
	private void nextWebPage() {
		if(isRota){
			Animation ani;
			if (new_index_list > 0) {
				if(webview.getScrollX()+webview.getWidth()>=webview.getMaxWidth()-30){
					ani = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
					webview.setAnimation(ani);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							backPage();
						}
					}, 350);
					
				}
			}
		}else{
			Animation ani;
			if (new_index_list < list_name.length - 1){
				ani = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
				webview.setAnimation(ani);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						nextPage();
					}
				}, 350);}
		}
	}

	/**
	 * In vertical mode, a right swipe goes to the next page only at the left edge (scrollX ≤ 1);
	 * otherwise it goes back.
	 */
	private void backWebPage() {
		if(isRota){
			Animation ani;
			if (new_index_list < list_name.length - 1) {
				if(webview.getScrollX()<=1){
					ani = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
					webview.startAnimation(ani);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							nextPage();
						}
					}, 250);
					
				}
			}
		}else{
			Animation ani;
			if (new_index_list > 0){
				ani = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
				webview.startAnimation(ani);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						backPage();
					}
				}, 250);}
		}
	}

	int currentX2, currentY2;
	int currentX, currentY;
	int web_start_x;
	int Start_currentX, Start_currentY;
	boolean isDoubleClick = false;
	
	private void oneClick() {
	}

	/**
	 * On 4.x devices, rewrites the loaded .html file between 1x and 2x viewport and image widths,
	 * then reloads it. Only pages with "<img width" change. Other devices switch the initial scale
	 * between 200% and 100% of DefaultScale; for example, 1.5 gives 300 or 150.
	 */
	private void doubleClick() {		// 雙點執行
		String url=webview.getUrl();
		if(isFourVersion){
			try{
				String[] str=url.split("file://");
				if(str.length>1&&str[1].endsWith(".html")){
					File file=new File(str[1]);
					String line=FileUtils.readFileToString(file);
					if(line.contains("<img width")){
						if(!isZoomPage){
							line=line.replace("initial-scale=1.0", "initial-scale=2.0");
							line=line.replace("minimum-scale=1.0, maximum-scale=1.0", "minimum-scale=2.0, maximum-scale=2.0");
							line=line.replaceAll("<img width= \"100%\"", "<img width= \"200%\"");
							Save.saveTextToFile(str[1],line);
							webview.loadUrl(webview.getUrl());
							zoomBtn.setBackgroundResource(R.drawable.ebook_zoom_out);
							isZoomPage=true;
						}else{
							line=line.replace("initial-scale=2.0", "initial-scale=1.0");
							line=line.replace("minimum-scale=2.0, maximum-scale=2.0", "minimum-scale=1.0, maximum-scale=1.0");
							line=line.replaceAll("<img width= \"200%\"", "<img width= \"100%\"");
							Save.saveTextToFile(str[1],line);
							webview.loadUrl(webview.getUrl());
							zoomBtn.setBackgroundResource(R.drawable.ebook_zoom_in);
							isZoomPage=false;
						}
					}
				}
				System.gc();
			}catch(IOException e){
				e.printStackTrace();
			}
		}else{
			if(!isZoomPage){
				webview.setInitialScale((int) (DefaultScale*100*2));
				webview.reload();
				zoomBtn.setBackgroundResource(R.drawable.ebook_zoom_out);
				isZoomPage=true;
			}else{
				webview.setInitialScale((int) (DefaultScale*100));
				webview.reload();
				zoomBtn.setBackgroundResource(R.drawable.ebook_zoom_in);
				isZoomPage=false;
			}
		}
	}
	

	private void reset_btn() {
		isShow_font=false;
		font.hideBtn();
	}
	
	
	/**
	 * "hh" is a 12-hour clock, and the unit strings come from resources. For example, 3:07 pm
	 * gives "03" plus R.string.h plus "07" plus R.string.m.
	 */
	public void DateAndTime(){
		date = (String) DateFormat.format("yyyy-MM-dd", new Date());
		
		time = (String) DateFormat.format("hh"+getString(R.string.h)+"mm"+getString(R.string.m), new Date());

	}

	/**
	 * The back key does the same as the main button: it closes an open bookmark panel first.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(isBookmarkShow){
				hideBookmark();
				isBookmarkShow=false;
			}else{
				GoToMianActivity();
			}
			return true; // true的意思是,不繼續處理
		default:
			return super.onKeyDown(keyCode, event); // super的處理
		}
	}
	
	/**
	 * Stops the preview timer thread and starts IndexActivity, passing type as the "qr" extra when
	 * it matches one of the listed patterns.
	 */
	public void GoToMianActivity() {
		isStopTimeRun=true;
		Intent intent = new Intent();
		intent.setClass(this,IndexActivity.class);
		
		if(this.type!=null&&(type.endsWith("shelf")||type.startsWith("cover")||type.contains("booktype_")||type.contains("cover_"))){
			Bundle input = new Bundle();
			input.putString("qr", type);
			intent.putExtras(input);
		}
		startActivity(intent);
		// Kills the whole process right after startActivity.
		close_activity();
		finish();
	}
}
