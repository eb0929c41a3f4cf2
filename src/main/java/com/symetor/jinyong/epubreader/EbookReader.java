package com.symetor.jinyong.epubreader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.symetor.jinyong.IndexActivity;
import com.symetor.jinyong.R;
import com.symetor.jinyong.download.ZipFolder;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.Encrypt;
import com.symetor.jinyong.other.Values;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.apache.commons.io.FileUtils;

public class EbookReader extends Activity  {
	
	/**
	 * Folder of the unpacked book, from the "path" extra; zip.epub is written here and bookmarks
	 * are stored and listed by this value.
	 */
	private String bookPath = "";
	/**
	 * Directory of the .opf file relative to bookPath, or empty when the .opf sits at the root;
	 * every chapter and media path puts it between bookPath and the href.
	 */
	private String opsPath = "";
	private Handler handler = new Handler();
	private boolean isEncrypted = false;
	/**
	 * Index into listContext of the chapter on screen; every page change and bookmark goes through
	 * it.
	 */
	private int pageNum = 0;
	/**
	 * Passed back to IndexActivity together with listType, and saved in each bookmark.
	 */
	private String versionType = "0";
	private String listType = "0";
	private IndexList indexList;
	private BookmarkList bookmarkList;
	private WebPage webpage;
	private MediaPlayer player;
	private FrameLayout bgLayer;
	/**
	 * Chapter titles kept index-for-index with listContext, so listTitles.get(pageNum) names the
	 * current chapter.
	 */
	private ArrayList<String> listTitles;
	private ProgressDialog progressBar;
	private String packageName = "";
	private boolean isLoaded = false;
	private FrameLayout topView;
	private EpubTopBar epubTopBar;
	private ImageLayer imageView;
	private String[] listTitle;
	private String[] listLink;
	private String[] listName;
	/**
	 * Reading order of chapter hrefs relative to opsPath; built from the TOC plus the extra
	 * entries derived from "_image" chapters.
	 */
	private ArrayList<String> listContext;
	private String bookTitle;
	private String bookId;
	
	/**
	 * The window feature is requested before setupWidgets calls setContentView, and listener runs
	 * after setupWidgets because it dereferences webpage, bookmarkList and indexList.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		progressBar = new ProgressDialog(this);
		progressBar.setMessage("Loading...");
		packageName = this.getApplicationContext().getPackageName();
		getBookInfo();
		setupWidgets();
		listener();
	}

	@Override
	public void onStart() {
		// Runs every time the activity starts, so coming back to it reloads the chapter and
		// position from the intent extras.
		super.onStart();
		startRun();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
	        player.stop();
	        player.release();
		}
        if (indexList != null) {
			indexList.destroy();
		}
	}
	
	/**
	 * A missing "title", "bookid", "version" or "list" key leaves that field null, because
	 * Bundle.getString returns null rather than throwing.
	 */
	private void getBookInfo() {
		DeviceInfo.getDeviceSize(this);
		Bundle bundle = getIntent().getExtras();
		bookPath = bundle.getString("path");
		try {
			bookTitle = bundle.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			bookId = bundle.getString("bookid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			versionType = bundle.getString("version");
			listType = bundle.getString("list");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set to true on every open, so each chapter load asks WebPage for the encrypted path.
		isEncrypted = true;
		epubParser();
	}
	
	/**
	 * Finds the .opf by splitting container.xml on double quotes and taking the first piece ending
	 * in ".opf". For full-path="OEBPS/content.opf" the piece splits on "/" into ["OEBPS",
	 * "content.opf"], and everything but the last part gives opsPath "OEBPS"; "a/b/c.opf" gives
	 * "a/b", and a bare "content.opf" gives "".
	 */
	private void epubParser() {
		opsPath = "";
        File container = new File(bookPath + "/META-INF/container.xml");
        try {
            String str = FileUtils.readFileToString(container);
            String[] source = str.split("\"");
            if (source != null && source.length > 1) {
	            for (int i = 0; i < source.length; i++) {
					if (source[i].endsWith(".opf")) {
						// directory part of the .opf path becomes the content root
						String[] source2 = source[i].split("/");
						if (source2 != null && source2.length > 1) {
							for (int j = 0; j < source2.length; j++) {
								if (j != source2.length - 1) {
									if (opsPath.equals("")) {
										opsPath = source2[j];
									} else {
										opsPath = opsPath + "/" + source2[j];
									}
								}
							}
						} else {
							opsPath = "";
						}
						// Setting i past the end stops the scan at the first .opf match.
						i = source.length;
					}
				}
			}
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        String epubURL = "file://" + bookPath;
        File f = new File(bookPath);
		if (!f.exists()) {
			f.mkdir();
		}
		// The folder's top-level entries are zipped into zip.epub once and the archive is reused
		// on later opens, because EpubReader reads the book from a stream rather than from a
		// folder.
		File epubZip = new File(bookPath + "/zip.epub");
		if (!epubZip.exists()) {
			// listFiles returns null when the path is not a directory or cannot be read, and then
			// no archive is built.
			File[] epubfiles = f.listFiles();
			if (epubfiles != null) {
				String[] zipFiles = new String[epubfiles.length];
				for (int i = 0; i < zipFiles.length; i++) {
					zipFiles[i] = epubfiles[i].getPath();
				}
				try {
					ZipFolder.zipFolder(zipFiles, bookPath + "/zip.epub");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        try {
        	InputStream epubis = new FileInputStream(bookPath + "/zip.epub");
        	Book epub = (new EpubReader()).readEpub(epubis);
        	epub.getResources().getAllHrefs();
			int size = epub.getContents().size();
			listName = new String[size];
			for (int a = 0; a < size; a++) {
	  			listName[a] = epub.getContents().get(a).getHref();
			}
			// Only the top-level TOC entries are walked; their children are not visited.
			List<TOCReference> list = epub.getTableOfContents().getTocReferences();
			int b = 0;
  			int c = 0;
			Iterator<TOCReference> titers = list.iterator();
  			listLink = new String[list.size()];
  			listTitle = new String[list.size()];
  			listContext = new ArrayList<String>();
  			listTitles = new ArrayList<String>();
			while(titers.hasNext()){
	  			TOCReference item = titers.next();
	  			listTitle[c] = item.getTitle();
	  			listLink[c] = item.getCompleteHref();
	  			c+=1;
			}
			// Builds the reading order from the TOC. When an entry's href contains "_image" and
			// "ch" and that file exists, a second entry follows it with "_image" removed, titled
			// "內容 - " plus the title; e.g. "ch01_image.html" is followed by "ch01.html". The check
			// is on the "_image" file, not on the stripped one.
			while (b < listLink.length) {
				listContext.add(listLink[b]);
				listTitles.add(listTitle[b]);
				File image = new File(bookPath + "/" + opsPath + "/" + listLink[b]);
				if (listLink[b].contains("_image") && listLink[b].contains("ch") && image.exists()) {
					listContext.add(listLink[b].replace("_image", ""));
					listTitles.add("內容 - " + listTitle[b]);
				}
				b+=1;
			}
			
        } catch (IOException e1) {
        	e1.printStackTrace();
        	// Without the book there is nothing to read.
        	Toast.makeText(this, R.string.reader_open_failed, Toast.LENGTH_LONG).show();
        	finish();
        }
	}
	
	private Drawable getCoverView(String path) {
		return null;
	}
	
	/**
	 * A missing or non-numeric "page" extra starts at chapter 0. A "position" extra is a scroll
	 * fraction applied 350 ms later, after the loadMyLink call below has run.
	 */
	private void startRun() {
		Bundle bundle = getIntent().getExtras();
		try {
			pageNum = Integer.parseInt(bundle.getString("page"));
		} catch (Exception e) {
			pageNum = 0;
		}
		try {
			final float pos = Float.parseFloat(bundle.getString("position"));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setScrollSize(pos);
					Values.scroll = true;
				}
	        }, 350);
		} catch (Exception e) {
		}
		// The stored level is offset by 15, as the "font" tag below also does, so the default
		// level 5 gives a font size of 20.
		setFontSize(getFontSize() + 15);
		String url = "file://" + bookPath + "/" + opsPath + "/" + listContext.get(pageNum);
		webpage.loadMyLink(url, isEncrypted, true);
		// The counter is 1-based: pageNum 0 of 12 chapters shows "1/12".
		epubTopBar.setPageNum((pageNum + 1) + "/" + listContext.size());
	}
	
	/**
	 * Reads the saved level as an integer from a file in the app's private data folder; a missing
	 * file or text that does not parse returns 5.
	 */
	private int getFontSize() {
		String path = "/data/data/" + packageName + "/fontsize";
		try {
		      String r = FileUtils.readFileToString(new File(path));
		      return Integer.parseInt(r);
		} catch (Exception ee) {
			return 5;
		}
	}
	
	/**
	 * Copies the stream into the file in 512 KB chunks until read returns 0 or -1; the input
	 * stream is left open for the caller to close.
	 */
	public static void InputStreamToFile(String filePath, InputStream in){
		try { 
		    //Read byte to buffer
		    byte[] buffer = new byte[1024*512]; 
		    int bufferLength = 0; 
		 
		    //Create a new file output to write bytes from bytes
		    FileOutputStream fileOutput = new FileOutputStream(filePath);
		 
		    // Reading bytes from stream data and export to your local directory in your device
		    while ((bufferLength = in.read(buffer)) > 0 ) { 
		       fileOutput.write(buffer, 0, bufferLength); 
		    } 
		 
		    //Close the file output
		    fileOutput.close(); 
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} 
	}
	
	/**
	 * Children of the FrameLayout draw in the order they are added, so the image layer added last
	 * covers the lists, the top bar and the page. The page is inset by 20 scaled units at the
	 * sides and bottom and 96 at the top; both lists are inset 76 from the top.
	 */
	public void setupWidgets() {
		bgLayer = new FrameLayout(this);
		bgLayer.setBackgroundColor(Color.WHITE);
		setContentView(bgLayer);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.FILL_PARENT,
		FrameLayout.LayoutParams.FILL_PARENT);
		params.setMargins(0, DeviceInfo.size(76), 0, 0);
		webpage = new WebPage(this);
		FrameLayout.LayoutParams paramsd = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		paramsd.setMargins(DeviceInfo.size(20), DeviceInfo.size(96),
		DeviceInfo.size(20), DeviceInfo.size(20));
		bgLayer.addView(webpage, paramsd);
		
		FrameLayout.LayoutParams paramsi = new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.FILL_PARENT,
		FrameLayout.LayoutParams.FILL_PARENT);
		topView = new FrameLayout(this);
		
		//EPUB UI
		epubTopBar = new EpubTopBar(this, packageName);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceInfo.size(563));
		epubTopBar.setLayoutParams(params2);
		bgLayer.addView(epubTopBar);
		// Each top-bar action arrives as a tag; the empty branches take no action for those tags.
		epubTopBar.setOnReaderTopBarListener(new EpubTopBar.OnReaderTopBarListener() {
			
			@Override
			public void onData(String url, int page, String tag) {
				if (tag.equals("sm")) {
					
				} else if (tag.equals("lg")) {
					
				} else if (tag.equals("increase")) {
					
				} else if (tag.equals("decrease")) {
					
				} else if (tag.equals("brightless")) {
					
				} else if (tag.equals("color")) {

				} else if (tag.equals("backPage")) {
					prevPage();
				} else if (tag.equals("nextPage")) {
					nextPage();
				} else if (tag.equals("showfont")) {
					if (indexList != null && indexList.isShown()) {
						indexList.setVisibility(View.GONE);
					}
					if (bookmarkList != null && bookmarkList.isShown()) {
						bookmarkList.setVisibility(View.GONE);
					}
				} else if (tag.equals("bookmark")) {
					if (indexList != null && indexList.isShown()) {
						indexList.setVisibility(View.GONE);
					}
					if (bookmarkList != null && bookmarkList.isShown()) {
						bookmarkList.setVisibility(View.GONE);
						epubTopBar.refreshBtns();
					} else {
						showBookmarkList();
					}
				} else if (tag.equals("home")) {
					goToMianActivity();
				} else if (tag.equals("index")) {
					if (bookmarkList != null && bookmarkList.isShown()) {
						bookmarkList.setVisibility(View.GONE);
					}
					if (indexList != null && indexList.isShown()) {
						indexList.setVisibility(View.GONE);
						epubTopBar.refreshBtns();
					} else {
						showIndexList();
					}
				} else if (tag.equals("font")) {
					// The bar passes the chosen level in page; the size is applied only to the
					// view and not written to the fontsize file.
					setFontSize(15 + page);
				} else if (tag.equals("fonttype")) {
					
				}
			}

			@Override
			public int getData(String url) {
				return 0;
			}
		});
		indexList = new IndexList(this);
		indexList.setVisibility(View.GONE);
		bgLayer.addView(indexList, params);
		
		bookmarkList = new BookmarkList(this);
		bookmarkList.setVisibility(View.GONE);
		bgLayer.addView(bookmarkList, params);
		
		imageView = new ImageLayer(this);
		bgLayer.addView(imageView, paramsi);
		imageView.setVisibility(View.GONE);
		imageView.setOnImageViewListener(new ImageLayer.OnImageViewListener() {
			@Override
			public void onData(String image, String tag) {
				if (tag.equals("close")) {
					imageView.destroy();
					imageView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Stops at the last entry of listContext; nextPage passes true as the last argument of
	 * loadMyLink, while prevPage passes false.
	 */
	private void nextPage() {
		if (webpage != null && pageNum < listContext.size() - 1) {
			pageNum = pageNum + 1;
			epubTopBar.setPageNum((pageNum + 1) + "/" + listContext.size());
			String url = "file://" + bookPath + "/" + opsPath + "/" + listContext.get(pageNum);
			webpage.loadMyLink(url, isEncrypted, true);
		}
	}
	
	private void prevPage() {
		if (webpage != null && pageNum > 0) {
			pageNum = pageNum - 1;
			epubTopBar.setPageNum((pageNum + 1) + "/" + listContext.size());
			String url = "file://" + bookPath + "/" + opsPath + "/" + listContext.get(pageNum);
			webpage.loadMyLink(url, isEncrypted, false);
		}
	}
	
	/**
	 * Does nothing while the layer is already showing; the image is resolved against bookPath and
	 * opsPath plus a trailing slash.
	 */
	private void openImageView(String imagepath) {
		if (!imageView.isShown()) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setPath(new String[] {bookPath, opsPath + "/"}, imagepath);
		}
	}
	
	private void listener() {
		
		webpage.setOnWebListener(new WebPage.OnWebListener() {
			
			@Override
			public void onWebData(String url, String tag) {
				if (tag.equals("start")) {
					
				} else if (tag.equals("finish")) {
					
				} else if (tag.equals("left")) {
					nextPage();
				} else if (tag.equals("right")) {
					prevPage();
				} else if (tag.equals("image")) {
					openImageView(url);
				} else if (tag.equals("image_full_path")) {
					// Keeps the part after the first "opsPath/" (the book's folder when the content
					// root is the folder itself), so openImageView receives a path relative to the
					// content root. When the separator is absent, no image opens.
					String[] a = url.split((opsPath.equals("") ? bookPath : opsPath) + "/");
					if (a != null && a.length > 1) {
						openImageView(a[1]);
					}
					
				} else if (tag.equals("link")) {
					// Web links open in another app through ACTION_VIEW.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            		startActivity(intent);
				} else if (tag.equals("soundloop")) {
					// Each sound releases the player before it, creates a new one and replaces the
					// reference. onDestroy stops and releases whichever player is held at that
					// moment.
					if (player != null)
						player.release();
					Uri uri = Uri.parse(bookPath + "/" + opsPath + "/" + url);
					player = MediaPlayer.create(EbookReader.this, uri);
	            	player.setLooping(true);
	            	player.setVolume(100, 100);
	                player.start();
				} else if (tag.equals("sound")) {
					if (player != null)
						player.release();
					Uri uri = Uri.parse(bookPath + "/" + opsPath + "/" + url);
					player = MediaPlayer.create(EbookReader.this, uri);
	            	player.setLooping(false);
	            	player.setVolume(100, 100);
	                player.start();
				} else if (tag.equals("stopsound")) {
					// Stopping keeps the player reference; the next "sound" or "soundloop"
					// releases it before creating a new one.
					if (player != null)
						player.stop();
				}
			}
		});
		
		bookmarkList.setOnBookmarkListListener(new BookmarkList.OnBookmarkListListener() {
			@Override
			public void onData(String path, String tag) {
				// Stores ten fields in this order: book path, chapter index, date, time, book
				// title, chapter title, book id, scroll fraction, the text "msg" and the version.
				// The helper is closed right after the insert, then the list reloads for this
				// book.
				if (tag.equals("addbookmark")) {
			    	String dateStr = (String) DateFormat.format("dd-MM-yyyy", new Date());
			    	String dateStr2 = (String) DateFormat.format("hh:mm", new Date());
			    	BookmarkHelper helper = new BookmarkHelper(EbookReader.this, "bookmark.db", null, 1);
			    	BookmarkConnrctor.insertData(helper, new String[]{bookPath, pageNum + "", dateStr, dateStr2, bookTitle, listTitles.get(pageNum), bookId, getScrollSize() + "", "msg", versionType});
			    	helper.close();
			    	bookmarkList.refreshList(bookPath);
				} else if (tag.equals("select")) {
					epubTopBar.refreshBtns();
					if (bookmarkList != null) {
						bookmarkList.setVisibility(View.GONE);
					}
			    	try {
			    		pageNum = Integer.parseInt(path);
			    		epubTopBar.refreshBtns();
			    		epubTopBar.setPageNum((pageNum + 1) + "/" + listContext.size());
			    		String url = "file://" + bookPath + "/" + opsPath + "/" + listContext.get(pageNum);
						webpage.loadMyLink(url, isEncrypted, true);
					} catch (Exception e) {
					}
				} else if (tag.equals("position")){
					try {
						setScrollSize(Float.parseFloat(path));
						Values.scroll = true;
					} catch (Exception e) {
					}
				}
			}
		});
		
		indexList.setOnIndexListListener(new IndexList.OnIndexListListener() {
			
			@Override
			public void onData(String path, String tag) {
				// Picks the first entry of listContext equal to the chosen href; if none matches,
				// the list only closes and the chapter stays as it is.
				if (tag.equals("link")) {
					epubTopBar.refreshBtns();
					if (indexList != null) {
						indexList.setVisibility(View.GONE);
					}
					for (int i = 0; i < listContext.size(); i++) {
						if (path.equals(listContext.get(i))) {
							pageNum = i;
							epubTopBar.setPageNum((pageNum + 1) + "/" + listContext.size());
							String url = "file://" + bookPath + "/" + opsPath + "/" + listContext.get(pageNum);
							webpage.loadMyLink(url, isEncrypted, true);
							return;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Rebuilds the rows on every open from listTitles and listContext; the "link" value of a row
	 * comes back as path in the index listener's "link" tag.
	 */
	private void showIndexList() {
		indexList.setVisibility(View.VISIBLE);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < listTitles.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", listTitles.get(i));
			map.put("link", listContext.get(i));
			list.add(map);
		}
		indexList.refreshList(list);
		
	}
	
	private void showBookmarkList() {
		bookmarkList.setVisibility(View.VISIBLE);
		bookmarkList.refreshList(bookPath);
	}
	
	private void addViews() {
	}
	
	private void AutoSave(String number) {
	}
	
	private void setFontSize(int size) {
		if (webpage != null) {
			webpage.getSettings().setDefaultFontSize(size);
		}
	}
	
	private void setScrollSize(float size) {
		if (webpage != null) {
			webpage.ScrollTo(0, size);
		}
	}
	
	/**
	 * Returns the scroll position as a fraction of the scrollable range, scrollY / (contentHeight
	 * - height); e.g. content 3000, view 1000 and scrollY 500 give 0.25. setScrollSize passes the
	 * same fraction to ScrollTo.
	 */
	private float getScrollSize() {
		if (webpage != null) {
			int s = webpage.getContentHeight() - webpage.getHeight();
			return webpage.getScrollY() / (s * 1.0f);
		} else {
			return 0.0f;
		}
	}
	
	/**
	 * Reads the whole file, decrypts it with Encrypt.decrypt and joins the lines without
	 * separators, using the platform's default charset. An IOException while reading returns the
	 * text read so far; any other failure, including running out of memory, returns "".
	 */
	private String getHtmlTxt(File ht) {
		  try {
			  FileInputStream fis = new FileInputStream(ht);
        	  byte[] bytes = Encrypt.StreamToBytes(fis);
        	  byte[] content = Encrypt.decrypt(bytes);
        	  ByteArrayInputStream in = new ByteArrayInputStream(content);
        	  String s = "";
        	  try {
			      BufferedReader r = new BufferedReader(new InputStreamReader(in));
			      while (true) {
			        String line = r.readLine();
			        if (line == null)
			          break;
			        s += line;
			      }
			      in.close();
			      r.close();
			      return s;
        	  } catch (IOException e) {
        		  return s;
        	  }
		  } catch (FileNotFoundException e) {
			    e.printStackTrace();
		  } catch (Exception e) {
			    e.printStackTrace();
		  } catch (OutOfMemoryError e) {
		  } 
		  return "";
	}
	
	public void loadwebview(String p, boolean e) {
		
	}
	
	public void bookmark(int page, int pnum, int pos, String t) {
		
	}
	
	/**
	 * Back closes the index list first, then the bookmark list, and only with both closed leaves
	 * for IndexActivity; the key is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if(keyCode ==  KeyEvent.KEYCODE_BACK)
		{	
			if (indexList != null && indexList.isShown()) {
				indexList.setVisibility(View.GONE);
			} else {
				if (bookmarkList != null && bookmarkList.isShown()) {
					bookmarkList.setVisibility(View.GONE);
				} else {
					goToMianActivity();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Starts IndexActivity with the version and list extras received at launch, then finishes this
	 * activity so it leaves the back stack.
	 */
	public void goToMianActivity() {
		Intent intent = new Intent();
		intent.setClass(EbookReader.this, IndexActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("version", versionType);
		bundle.putString("list", listType);
		intent.putExtras(bundle);
        startActivity(intent);
        EbookReader.this.finish();
    }
}
