/*
 * Shows a full-screen bookmark panel over the reader for the book at
 * EbookValues.ebook_reader_path, backed by a DBAdapter that is opened at the end of construction.
 * Records come back from queryAllData as Ebook objects whose toString text divideData splits into
 * parallel arrays. showList then copies the records whose Url starts with the current book path
 * into mylist, the same list object the MyAdapter rows read and delete from. The bottom strip adds
 * a bookmark from the reader's current page and scroll, deletes all of this book's bookmarks,
 * toggles per-row delete buttons, or hides the panel. Tapping a row parses its stored position
 * strings and hands them to the hosting book_reader_ebook activity, so the context must be that
 * activity.
 */
package com.symetor.jinyong.ebookreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symetor.jinyong.R;
import com.symetor.jinyong.other.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Starts hidden; showBtn reloads and shows it, while hideBtn, goBack and a row tap hide it again.
 */
public class ebook_bookmark extends AbsoluteLayout
{
	String[] elements;
	ListView		booklist;

	//sql db adapter
	public DBAdapter dbAdapter;
	
	public String BookTitle;
	public int book_length = 0;
	/**
	 * Parallel arrays rebuilt on each load: slot i holds the record at query index length-1-i, so
	 * the query order is reversed.
	 */
	public String[] bookId , bookTitle, bookName, bookDate, bookTime, bookMsg, bookUrl; 
	public int[] bookPos;
	public String[] bookFullPos;
	public int[] id;
	/**
	 * Record count from the last DataShowAll; DataDeleteAll does not update it.
	 */
	public int books_length = 0;
	/**
	 * Message for the next AddBookmark, set from the add dialog; null or empty is stored as the
	 * placeholder "&&##", which showList renders as a blank message.
	 */
	public String book_msg = "";
	
	/**
	 * This same list object is handed to MyAdapter, so rows removed by a row's delete button also
	 * disappear here, which the isEmpty checks in the toolbar handlers rely on.
	 */
	ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Static, so it holds the adapter of the most recently constructed panel;
	 * MyAdapter.updateButtonText notifies through it.
	 */
	static MyAdapter myAdapter;
	HashMap<String, Object> map;
	
	//------------------------------------------------------------------------
	ImageView BackBtn, AddBtn, DelAllBtn, DelBtn;
	AbsoluteLayout view, btns_view;
	LinearLayout tool_bar_view;
	/**
	 * Mirrors myAdapter.btn_hide; true means the per-row delete buttons are not switched on.
	 */
	private boolean isBtnHide = true;
	
	TextView AutoSavePosition,AutoSaveTitle,
	AutoSaveName,AutoSaveDate,AutoSaveMsg;
	
	Ebook book;
	/**
	 * Screen size is read once, at field initialisation, and drives all sizes in addViews.
	 */
	int width = DeviceInfo.SCREEN_WIDTH, height = DeviceInfo.SCREEN_HEIGHT; 
	Context context;
	
	public ebook_bookmark(Context context) {
		super(context);
		
		this.context = context;
		// Loads the dialog button texts first so every dialog built later has them.
		bookmarkLanguage();
		
		book = new Ebook();
		final File cache_html = new File("/data/data/com.symetor.jinyung/.cache");
		if (!cache_html.exists()) cache_html.mkdirs();		
		
		// findViews must run before the drawing, listener and layout steps, which all use the
		// views it creates; hideBtn then leaves the panel hidden until showBtn.
		findViews();
        drawViews();
        ClickListener();
        addViews();
        hideBtn();
        setViews();
        
        myAdapter = new MyAdapter(getContext(),mylist);
        booklist.setAdapter(myAdapter);
		
        booklist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
					
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) 
			{
								
				String book_Url = mylist.get(position).get("Url").toString(); 
				String[] aa;			
				int book_Page = -1;
				int scroll_Y = 0;	
				String coverPath = "0";
			
				 
				
					// full_Pos holds the stored BookPos text; with three or more "&&" parts, part
					// 1 is the page, part 2 the scroll offset and an optional part 3 the cover
					// path, otherwise the defaults above (-1, 0, "0") are passed on.
					aa = mylist.get(position).get("full_Pos").toString().split("&&");
				
					if(aa.length>2){
					 
						try {
							book_Page = Integer.parseInt(aa[1]);
						} catch (Exception e) {
							e.printStackTrace();
							// A page that fails to parse falls back to 3.
							book_Page = 3;
						}
						scroll_Y = Integer.parseInt(aa[2]);
						if(aa.length>3){
							coverPath = aa[3];
						}
						 
					}
					
				
			
				
				// The second "&&" part of the Url becomes the first argument, e.g.
				// "/sdcard/a.epub&&12&&c.jpg" gives 12; a Url without "&&" gives 0.
				aa = book_Url.split("&&");
				
				int ID = 0;
				if(aa.length>1){
					ID = Integer.parseInt(aa[1]);
				} 
				
				
				((book_reader_ebook)context).bookmark(ID, book_Page, scroll_Y,coverPath);
				hideBtn(); 
			}
		});
        
		// The database is opened last, so dbAdapter is null until construction finishes and no
		// data method works before then.
		Database();
	}
	
//------database-----------------------------------

	public void Database() {
		
		dbAdapter = new DBAdapter(context);
		dbAdapter.open();
		
	}
	
	//deletes all bookmarks of the current book
	public void DataDeleteAll()
	{
		// Parses every stored bookmark as DataShowAll does and deletes by ID only those whose Url
		// starts with the current book path, keeping other books' bookmarks; mylist is cleared by
		// the caller, not here.
		Ebook[] cursor_data = dbAdapter.queryAllData();
		if(cursor_data == null) {
			Log.v("null","null");
			return;
		}
		
		book_length = cursor_data.length;
		
		bookId=new String[book_length];
		
		bookUrl = new String[book_length];
		id = new int[book_length];
		bookTitle=new String[book_length];
		bookName=new String[book_length];
		bookDate=new String[book_length];
		bookTime=new String[book_length];
		bookMsg=new String[book_length];
		bookPos=new int[book_length];
		bookFullPos = new String[book_length];
		
		if (cursor_data != null) 
		{ 
			for(int i=0; i<cursor_data.length; i++)
			{
				// Reads records from the end, so slot i gets record length-1-i while book_length
				// counts down to 0.
				divideData(cursor_data[--book_length].toString(),i);
				id[i] = Integer.parseInt(bookId[i]);
				if(bookUrl[i].startsWith(EbookValues.ebook_reader_path))
				{
					IdDelete(id[i]);
				}
			}
		}
	
	} 
	
	public void AddBookmark(){
 
		String date = 
			(String) android.text.format.DateFormat.format("yyyy-MM-dd", new java.util.Date());
		// The pattern is "hh", a localized hour suffix, "mm" and a localized minute suffix; "hh"
		// gives a 12-hour value.
		String time = 
			(String) android.text.format.DateFormat.format("hh" + this.context.getString(R.string.h) + "mm" 
					+ this.context.getString(R.string.m), 
					new java.util.Date());
		if(book_msg==null || book_msg.equals("")){
			book_msg = "&&##";
		}		
 
		// The single book field is reused, so every stored field is reassigned before each insert.
		book.BookTitle = "" + EbookValues.ebook_reader_title;
		book.BookName = "" + EbookValues.ebook_reader_name;
		book.BookTime = "" + time; 
		book.BookMsg = "" + book_msg;
		// BookPos stores only the scroll value; divideData later reads its first "&&" part as a
		// fraction and multiplies it by 100.
		book.BookPos = ""+EbookValues.scroll_Y;
		book.BookDate = "" + date;
		// For epub the cover path is appended as a third "&&" part of the Url (path&&page&&cover);
		// other types store path&&page.
		if(book_reader_ebook.bookType.equals("epub")){
			book.BookUrl = "" + EbookValues.ebook_reader_path + "&&" +
					EbookValues.ebook_reader_page + "&&" + book_reader_ebook.coverPath;
		}else{
			book.BookUrl = "" + EbookValues.ebook_reader_path + "&&" +
					EbookValues.ebook_reader_page;
		}
		
		//add string data
		dbAdapter.insert(book);
		((book_reader_ebook)context).setScrollsize();
	}
	
	
	//delete one bookmark
	public void IdDelete(int DeleteId)
	{
		 
		// Deletes the row with this ID through the panel's open database.
		dbAdapter.deleteOneData(DeleteId);
	}		
	
	
	//Show All Data
	public void DataShowAll()
	{
		// A null result leaves the arrays and the list as they were.
		Ebook[] cursor_data = dbAdapter.queryAllData();
		if(cursor_data == null) return;
		
		book_length = cursor_data.length;
		books_length = book_length;
		
		bookTitle=new String[book_length];
		bookName=new String[book_length];
		bookDate=new String[book_length];
		bookTime=new String[book_length];
		bookMsg=new String[book_length];
		bookPos=new int[book_length];
		bookFullPos = new String[book_length];
		bookUrl = new String[book_length];
		bookId=new String[book_length];
		id = new int[book_length];

		if (cursor_data != null) 
		{
			for(int i=0; i<cursor_data.length; i++)
			{
				divideData(cursor_data[--book_length].toString(),i);
				id[i] = Integer.parseInt(bookId[i]);
			}
		}

		// Passes the full record count; showList itself filters to the current book.
		showList(cursor_data.length);
	}
	
	
	/**
	 * Fills slot i of the parallel arrays from one record's text of name:value fields; names are
	 * matched by prefix, fields with no colon are skipped, and every array must already be longer
	 * than i.
	 */
	public void divideData(String cu, int i)
	{
				
		// Fields are split on "," and then at the first ":", so a value keeps its colons but is
		// cut short at a comma.
		String[] elements = cu.split(",");
		
		for(int j=0; j<elements.length; j++)
		{
			String[] temp = elements[j].split(":", 2);

			if(temp.length>1)
			{
				if (temp[0].startsWith("ID"))
				{
					bookId[i] = temp[1];
				}
				else if (temp[0].startsWith("BookName"))
				{
					bookName[i] = temp[1];
				}
				else if (temp[0].startsWith("BookDate"))
				{
					bookDate[i] = temp[1];
				}
				else if (temp[0].startsWith("BookTime"))
				{
					bookTime[i] = temp[1];
				}
				else if (temp[0].startsWith("BookTitle"))
				{
					bookTitle[i] = temp[1];
				}
				else if (temp[0].startsWith("BookMsg"))
				{
					bookMsg[i] = temp[1];
				}
				else if (temp[0].startsWith("BookPos"))
				{
					String[] fullPos = temp[1].split("&&");
					bookFullPos[i] = temp[1]; 
					// The first "&&" part is read as a fraction and turned into a whole percent,
					// e.g. "0.375" gives 37 after truncation.
					bookPos[i] = (int)(Float.valueOf((fullPos[0])) * 100);
				}
				else if (temp[0].startsWith("BookUrl"))
				{
					bookUrl[i] = temp[1];
				}
			}
		}
	}
	
	
	/**
	 * Rebuilds mylist from the first ii slots, keeping only bookmarks whose Url starts with the
	 * current book path.
	 */
	public void showList(int ii)
	{
		mylist.clear();
		for(int i=0; i<ii; i++)
		{
			if(bookUrl[i].startsWith(EbookValues.ebook_reader_path))
			{
				map = new HashMap<String, Object>();
				map.put("Date", "" + bookDate[i]);
				map.put("Time", "" + bookTime[i]);
				map.put("Name", "" + bookTitle[i]);
				map.put("Pos", "" + bookPos[i] + " %");
				map.put("full_Pos", "" + bookFullPos[i]);
				map.put("Id", "" + bookId[i]);
				map.put("Url", "" + bookUrl[i]);
				
				// Messages ending in "autosave" show the localized auto-save label; the "&&##"
				// placeholder from AddBookmark shows as blank.
				if(bookMsg[i] != null && bookMsg[i].endsWith("autosave")){
					map.put("Msg", "" + context.getString(R.string.autoSave));
				}else if("&&##".equals(bookMsg[i])){
					map.put("Msg", "");
				}else{
					map.put("Msg", "" + bookMsg[i]);
				}
				mylist.add(map);  
			}
		}
		// Setting the adapter again makes the ListView rebuild its rows from the refilled mylist.
		booklist.setAdapter(myAdapter);
	}
	
	
	public void findViews()
	{
		view =  new AbsoluteLayout(context);
		tool_bar_view = new LinearLayout(context);
		btns_view = new AbsoluteLayout(context);
		booklist = new ListView(context);
		DelAllBtn = new ImageView(context);
		AddBtn = new ImageView(context);
		DelBtn = new ImageView(context);
		BackBtn = new ImageView(context);
	}
	
	private void drawViews()
	{
		view.setBackgroundColor(Color.WHITE);
		btns_view.setBackgroundColor(Color.GRAY);
		
		DelAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.img_bookmark_del_all));
		AddBtn.setImageDrawable(getResources().getDrawable(R.drawable.img_bookmark_add));
		DelBtn.setImageDrawable(getResources().getDrawable(R.drawable.img_bookmark_del));
		BackBtn.setImageDrawable(getResources().getDrawable(R.drawable.img_leave));
	}
	
	public void setViews() {
		
		view.setClickable(true);
	}
	
	private void ClickListener()
	{
		DelAllBtn.setOnClickListener(goDelAll);
		AddBtn.setOnClickListener(goAdd);
		DelBtn.setOnClickListener(goDel);
		BackBtn.setOnClickListener(goBack);

	}
	
	/**
	 * Lays out the list with the button strip overlaid at the bottom, all sizes in units times a
	 * screen scale.
	 */
	private void addViews()
	{
		float fit,scale;
		int shortSide,longSide;
		if(this.height>this.width){
			shortSide = this.width;
			longSide = this.height;
		}else{
			longSide = this.width;
			shortSide = this.height;
		}
		// A narrow screen scales by its short side against 480, a squarer one by its long side
		// against 800; e.g. 1080x1920 gives a ratio of 0.5625 and scale 2.25, while 1200x1600
		// gives 0.75 and scale 2.0.
		if(shortSide/(float)longSide<=0.6){
			fit = shortSide;
			scale = fit/480.0f;
		}else{
			fit = longSide;
			scale = fit/800.0f;
		}
		
		this.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Bottom padding equals the strip height so the last rows can scroll clear of the buttons
		// drawn over the list.
		booklist.setPadding(0, 0, 0,(int)(60* scale));
		view.addView(booklist, new LinearLayout.LayoutParams(width, LayoutParams.FILL_PARENT));
		// The toolbar layout fills the panel with bottom gravity, which places the button strip at
		// the bottom above the list.
		view.addView(tool_bar_view, new LinearLayout.LayoutParams(width, LayoutParams.FILL_PARENT));
		tool_bar_view.setGravity(Gravity.BOTTOM);
		
		tool_bar_view.addView(btns_view, 
		new LinearLayout.LayoutParams(width, (int)(60* scale)));
		
		
		final int btnImgWidth = (int)(64* scale); 
		final int btnImgHeight = (int)(50* scale);
		final int DelBtnImgWidth = (int)(100* scale);
		final int padding = (int)(20* scale);
		final int btnImgmargin = (int)(10* scale);
		final int btnmargin = (int)(5* scale);
		
		// Add, Del and DelAll sit at x = 10, 94 and 178 units times scale; Back is right-aligned
		// 20 units from the edge.
		btns_view.addView(AddBtn, new AbsoluteLayout.LayoutParams(btnImgWidth, btnImgHeight, btnImgmargin, btnmargin));
		btns_view.addView(DelBtn, new AbsoluteLayout.LayoutParams(btnImgWidth, btnImgHeight, (int)(84* scale)+btnImgmargin, btnmargin));
		btns_view.addView(DelAllBtn, new AbsoluteLayout.LayoutParams(DelBtnImgWidth, btnImgHeight, (int)(158* scale)+padding, btnmargin));
		btns_view.addView(BackBtn, new AbsoluteLayout.LayoutParams(btnImgWidth, btnImgHeight, width-btnImgWidth-padding, btnmargin));
		
	}
	
	  /**
	   * Only ok_txt and no_txt are assigned, by bookmarkLanguage.
	   */
	  String ok_txt,no_txt,
	  		 reset_txt,continue_txt,continue_msg_txt,
	  		 loading_txt;
	  
	  public void bookmarkLanguage(){
		  
		  ok_txt = context.getString(R.string.ok);
		  no_txt = context.getString(R.string.no);
	  }
	
	public OnClickListener goDelAll = new OnClickListener()
	{ 
		public void onClick(View v) 
		{	
			
			if (mylist.isEmpty())
			{
				new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.del_list))
				.setMessage(context.getString(R.string.nobookmarktoclear))
				.setPositiveButton(ok_txt, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) { }
						
				})
				.show();
			}
			else
			{
				new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.del_list))
				.setMessage(context.getString(R.string.del_all))
				.setPositiveButton(ok_txt, new DialogInterface.OnClickListener() 
				{
						
					public void onClick(DialogInterface dialog, int whichButton) {
				        		
				        // Leaves delete mode before wiping so the rebuilt list shows no delete
				        // buttons.
				        if(isBtnHide!=true){
				        	myAdapter.btn_hide=true;
				        	isBtnHide=true;
				        }
				        DataDeleteAll();
						// The list is cleared and the adapter reset here so the view shows empty
						// without a reload.
						mylist.clear();
				        booklist.setAdapter(myAdapter);
					}
						
				})
				.setNegativeButton(no_txt, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) { }
				}).show();
			}
		}
	};
	
	public OnClickListener goAdd =new OnClickListener(){
        
        public void onClick(View v) {
                          
            // The dialog's text field supplies the bookmark message.
            final EditText input = new EditText(context);
                new AlertDialog.Builder(context).setTitle(context.getString(R.string.add_list)).setView(input)	
                        .setPositiveButton(ok_txt, new DialogInterface.OnClickListener() {
                       
                           public void onClick(DialogInterface dialog, int whichButton) {
                               
                           if(isBtnHide!=true){
                                 myAdapter.btn_hide=true;
                                 isBtnHide=true;
                           }
                                book_msg = input.getText().toString().trim();
                                // Saves first, then reloads so the new bookmark appears in the
                                // list.
                                AddBookmark();
                                DataShowAll();
                                
                            }
                        })
                        .setNegativeButton(no_txt, new DialogInterface.OnClickListener() {
                          
                           public void onClick(DialogInterface dialog, int whichButton) {
                               // Canceled.
                        }
                }).show();
          }
      };   
	  
	public OnClickListener goDel = new OnClickListener()
	{ 
		public void onClick(View v) 
		{ 
			if (mylist.isEmpty())
			{
				new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.del_list))
				.setMessage(context.getString(R.string.nobookmarktoclear))
				.setPositiveButton(ok_txt, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) { }
				}).show();
				
			}
			else
			{
				// Toggles delete mode; the list must be rebuilt for rows to pick up the new state.
				if(isBtnHide){
					myAdapter.btn_hide = false;
					isBtnHide = false;
				} 
				else if(!isBtnHide)
				{
					myAdapter.btn_hide = true;
					isBtnHide = true;
				}
				// Reloading resets the adapter so every row is rebuilt with the new btn_hide
				// value.
				DataShowAll();
			}
		}
	};

	public OnClickListener goBack = new OnClickListener()
	{ 
		public void onClick(View v)
		{
			hideBtn();
		}
	};

	
//----------------------------------------------Adapter----------------------			
	
	static class MyAdapter extends BaseAdapter
	{
		private LayoutInflater m_inflater;
		private List<HashMap<String, Object>> m_strTags;
		private Context m_context;
		/**
		 * Separate from the panel's dbAdapter; null until the first row delete.
		 */
		DBAdapter dbAdapter;
		String ok_txt,no_txt;
		int position;
		 
		String del_path = "";
		/**
		 * When false, getView makes each row's delete button visible.
		 */
		boolean btn_hide = true;
	//-------------Constructor---------------
		public MyAdapter(Context context, ArrayList<HashMap<String, Object>> strTags) 
		{
			m_inflater = LayoutInflater.from(context);
			m_strTags = strTags;
			m_context = context;

			ok_txt = m_context.getString(R.string.ok);
			no_txt = m_context.getString(R.string.no);

		}
	//------getCount
		public int getCount() 
		{
			return m_strTags.size();
		}

		public Object getItem(int index) 
		{
			return m_strTags.get(index);
		}
	//---------get_ItemId
		public long getItemId(int index) 
		{
			return index;
		}
	//-----getView	
		public View getView(final int index, View v, ViewGroup p) 
		{
			// A new Container is made on every call; it only carries the row's delete button.
			Container c = new Container();
			
			//=create item view=======================================================
			if (v == null) 
			{
				// Inflates only when no view is offered for reuse; every shown field is rewritten
				// below either way.
				v = m_inflater.inflate(R.layout.jinyung_bookmark_row, null);
			}
			//=build item=============================================================
			
			TextView date = (TextView) v.findViewById(R.id.ItemDate);
  			date.setText(m_strTags.get(index).get("Date").toString()); 
  			TextView time = (TextView) v.findViewById(R.id.ItemTime);
  			time.setText(m_strTags.get(index).get("Time").toString()); 
  			TextView title = (TextView) v.findViewById(R.id.ItemTitle);
  			title.setText(m_strTags.get(index).get("Name").toString());
  			TextView ps = (TextView) v.findViewById(R.id.ItemPS);
  			ps.setText(m_strTags.get(index).get("Msg").toString());
  			TextView pos = (TextView) v.findViewById(R.id.ItemPos);
  			pos.setText(m_strTags.get(index).get("Pos").toString());
			TextView id = new TextView(m_context);
			id.setText(m_strTags.get(index).get("Id").toString());
			TextView path = new TextView(m_context);
			path.setText(m_strTags.get(index).get("Url").toString());
			TextView full_Pos = new TextView(m_context);
			full_Pos.setText(m_strTags.get(index).get("full_Pos").toString());
			
			c.btn=(ImageButton)v.findViewById(R.id.ItemDelete);
			
			// The listener captures index, the position this row view was last bound to.
			c.btn.setTag(index);
			c.btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					new AlertDialog.Builder(m_context)
					.setTitle(m_context.getString(R.string.del_list))
					.setMessage(m_context.getString(R.string.del_info) + m_strTags.get(index).get("Name").toString())
					.setPositiveButton(ok_txt, new DialogInterface.OnClickListener() 
					{
						
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							// A fresh database adapter is opened for each single delete, in place
							// of the one before.
							if (dbAdapter != null)
								dbAdapter.close();
							dbAdapter = new DBAdapter(m_context);
							dbAdapter.open();
							
							// Deletes by the row's stored Id, then removes the row from the shared
							// list, which is also the panel's mylist.
							int delId = Integer.parseInt((m_strTags.get(index).get("Id")).toString());
							dbAdapter.deleteOneData(delId);
							m_strTags.remove(index);
						
							updateButtonText();
							
						}
						
					})
					.setNegativeButton(no_txt, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) { }
					}).show();
				    	
				  }
			});
			
			// Only makes the button visible; nothing here hides it when btn_hide is true.
			if(!btn_hide) c.btn.setVisibility(VISIBLE);
			
			return v;
		}

	//-------UpdateText
		public void updateButtonText()
		{
			// Notifies through the static myAdapter, which the panel's constructor sets to the
			// adapter it creates.
			myAdapter.notifyDataSetChanged();
			myAdapter.notifyDataSetInvalidated();
		}
		
		//------------Container (MyAdapter Class)

		public class Container 
		{
			public Container() {}
			public ImageButton btn = null;
		}
		
	}
	
	//================================================================================================
	public void hideBtn()
	{
		// Hides the whole panel and its button strip; the data stays as loaded.
		this.view.setVisibility(View.GONE);
		this.btns_view.setVisibility(View.GONE); 
	}
	public void showBtn()
	{
      // Opening the panel always leaves delete mode and reloads before showing.
      if(isBtnHide!=true){
            myAdapter.btn_hide=true;
            isBtnHide=true;
      }
		DataShowAll();
		this.view.setVisibility(View.VISIBLE);
		this.btns_view.setVisibility(View.VISIBLE);
	}
	
	private void callWebView(String cu)
	{
 
	}	
}
