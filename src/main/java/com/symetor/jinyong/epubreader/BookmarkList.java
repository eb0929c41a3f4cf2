/*
 * Shows the bookmarks of one book as a panel: a header strip with an add button on top, and below
 * it a list filled from the bookmark database. refreshList loads the rows for a book path into
 * mylist, which the adapter reads directly, so the list changes only after refreshList runs. Taps
 * on the add button or on a row are reported through OnBookmarkListListener as a value and an
 * action name. A long press asks for confirmation, deletes the matching row and reloads the list
 * for the path last given to refreshList.
 */
package com.symetor.jinyong.epubreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symetor.jinyong.R;
import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookmarkList extends FrameLayout{

	private Handler handler = new Handler();
	private GestureDetector gd;
	private ListView listView;
	private FrameLayout topLayer;
	private Button addBookmarkBtn;
	private BitmapCache bitmapCache;

	/**
	 * Shared with listAdapter by reference: refreshList clears and refills this list in place
	 * instead of replacing it.
	 */
	private ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	private ItemListAdapter listAdapter;

	private LayoutInflater m_inflater;
	private String jsonpath = "";
	/**
	 * Path of the book last loaded by refreshList, reused to reload after a deletion.
	 */
	private String filePath = "";

	//監聽
	private OnBookmarkListListener bookmarkListListener = null;
	/**
	 * Receives (value, action) pairs: ("", "addbookmark") from the add button, and for a tapped
	 * row first (page, "select") and then (stored progress, "position").
	 */
	public interface OnBookmarkListListener {
		public void onData(String index,String action);
	}
	
	public BookmarkList(Context context) {
		super(context);

		init();
	}
	
	/**
	 * Removes the child views and the background, then destroys the bitmap cache; init runs only
	 * from the constructor, so the panel is not rebuilt afterwards.
	 */
	public void destroy(){
		removeAllViews();
		this.setBackground(null);
		if (bitmapCache!=null) bitmapCache.destroy();
	}	

	private void init() {		
		setupWidgets();
		listener();
	}

	/**
	 * Lays out three children in the frame: the header image and the add button, both 76 scaled
	 * units tall at the top, and the list with a top margin of the same 76 so it starts just below
	 * the header. All sizes go through DeviceInfo.size.
	 */
	private void setupWidgets() {
		bitmapCache = new BitmapCache();

		this.setBackgroundColor(Color.parseColor("#f4f1e0"));

		topLayer = new FrameLayout(this.getContext());
		topLayer.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_sub_bg)));
		FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,DeviceInfo.size(76),Gravity.TOP);
		addView(topLayer,p1);

		addBookmarkBtn = new Button(this.getContext());
		addBookmarkBtn.setBackground(new BitmapDrawable(bitmapCache.getBitmapFromRaw(getContext(), R.raw.reader_btn_add_bookmark_tc)));
		p1 = new FrameLayout.LayoutParams(DeviceInfo.size(248),DeviceInfo.size(76),Gravity.TOP);
		addView(addBookmarkBtn,p1);

		listView = new ListView(this.getContext());
		listView.setBackgroundColor(Color.parseColor("#f4f1e0"));
		p1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.TOP);
		p1.setMargins(0, DeviceInfo.size(76), 0, 0);
		addView(listView,p1);
		listView.setVerticalScrollBarEnabled(false);
		// Dividers are turned off because each row draws its own separator strip in getView.
		listView.setDividerHeight(0);

		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDrawingCacheBackgroundColor(Color.parseColor("#f4f1e0"));
		listView.setDrawingCacheEnabled(false);

		contentList();
	}

	private void contentList() {
		listAdapter = new ItemListAdapter(getContext(),mylist);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				if (bookmarkListListener!=null){
					// Each tap makes two calls, the page first and then the stored progress value.
					bookmarkListListener.onData(mylist.get(position).get("page"), "select");
					bookmarkListListener.onData(mylist.get(position).get("position"), "position");		
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the item click does not also fire.
				delBookmark(position);
				return true;
			}
			
		});
	}

	private void listener() {		
		addBookmarkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bookmarkListListener!=null) bookmarkListListener.onData("", "addbookmark");				
			}
		});
	}
	/**
	 * Reloads mylist with the bookmarks of the given path, in the reverse of the order queryData
	 * returned; AutoSave rows, which queryData puts first, therefore end up last. Each load opens
	 * and closes a fresh helper on "bookmark.db" version 1. Setting the same adapter again makes
	 * the list rebuild its rows from the refilled mylist.
	 */
	public void refreshList(String path){
		filePath = path;
		mylist.clear();
		//書籤 資料庫---------------------------------------------
		BookmarkHelper helper = new BookmarkHelper(getContext(),"bookmark.db",null,1);
		ArrayList<HashMap<String, String>> dbmap=BookmarkConnrctor.queryData(helper,path);
		helper.close();
		// copy in reverse order
		for (int i = dbmap.size()-1; i >=0; i--) {
			HashMap<String, String> map = dbmap.get(i);
			if (map != null){
				mylist.add(map);
			}
		}
		
		listView.setAdapter(listAdapter);
	}

	/**
	 * Adapter over the list passed at construction; it keeps that reference, so changes to mylist
	 * appear once the list rebuilds its rows.
	 */
	public class ItemListAdapter extends BaseAdapter{
		private List<HashMap<String, String>> m_strTags;
		
		private boolean isSelected = false;

		public ItemListAdapter(Context context, ArrayList<HashMap<String, String>> m_strTags) {
			this.m_strTags = m_strTags;
		}

		public int getCount() {
			return m_strTags.size();
		}

		public Object getItem(int position) {
			return m_strTags.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private void setTxt(TextView tv,int textSize,int color){
			tv.getPaint().setTextSize(textSize);
			tv.setTextColor(color);
		}

		/**
		 * Builds a new row on every call and ignores convertView. The percentage comes from the
		 * raw "position" value: "0.456" shows "45%", and a missing or non-numeric value leaves
		 * progress at 0 and shows "0%".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {			
			String chaptitle = m_strTags.get(position).get("chaptitle");
			String date = m_strTags.get(position).get("date");
			String time = m_strTags.get(position).get("time");
			float progress = 0;
			try{
				progress = Float.parseFloat(m_strTags.get(position).get("position"));
			}catch(Exception e){}
			
				FrameLayout root = new FrameLayout(getContext());
				root.setBackgroundColor(Color.parseColor("#efe9d9"));
				root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,DeviceInfo.size(180)));
		
				LinearLayout layInfo = new LinearLayout(getContext());
				layInfo.setOrientation(LinearLayout.VERTICAL);
				FrameLayout.LayoutParams p0 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL);
				p0.setMargins(DeviceInfo.size(35), 0, DeviceInfo.size(35), 0); 
				root.addView(layInfo,p0);
		
				FrameLayout layTop = new FrameLayout(getContext());
				p0 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.TOP);
				layInfo.addView(layTop, p0);
				
				TextView txtTime = new TextView(getContext());
				setTxt(txtTime,DeviceInfo.size(25),Color.parseColor("#a1897b"));
				layTop.addView(txtTime, new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.START|Gravity.TOP));
				txtTime.setText(date+" "+time);
				
				TextView txtPos = new TextView(getContext());
				setTxt(txtPos,DeviceInfo.size(25),Color.parseColor("#a1897b"));
				layTop.addView(txtPos, new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.END|Gravity.TOP));
				txtPos.setText(((int)(progress*100))+"%");
				
				TextView txtTitle = new TextView(getContext());
				txtTitle.setGravity(Gravity.CENTER_VERTICAL);
				setTxt(txtTitle,DeviceInfo.size(35),Color.parseColor("#462e19"));
				p0 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL);
				txtTitle.setLayoutParams(p0);	
				txtTitle.setText(chaptitle);
				layInfo.addView(txtTitle);
				
		       	if(isSelected)
		       		txtTitle.setTextColor(Color.parseColor("#fc830d"));
		       	else
		       		txtTitle.setTextColor(Color.parseColor("#462e19"));

		       	// A strip 3 units high at the bottom, in the list background colour, forms the gap
		       	// between rows in place of the disabled divider.
		       	ImageView round = new ImageView(getContext());
		       	round.setBackgroundColor(Color.parseColor("#f4f1e0"));
		       	round.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,DeviceInfo.size(3),Gravity.BOTTOM));
		       	root.addView(round);
				return root;
			 
		}
	}
	/**
	 * Asks for confirmation before deleting the row at pos. On OK it deletes by that row's date,
	 * time, chapter title and position, which removes every stored row with the same four values
	 * whatever its book, and then reloads the current book. Cancel does nothing.
	 */
	private void delBookmark(final int pos){
		AlertDialog aD = new AlertDialog.Builder(getContext()).create();
		aD.setMessage(getContext().getString(R.string.del_bookmark_txt));
		aD.setButton(AlertDialog.BUTTON_POSITIVE,getContext().getString(R.string.ok_txt),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//書籤 資料庫 ---------------------------------------------
				BookmarkHelper helper = new BookmarkHelper(getContext(),"bookmark.db",null,1);
				// The row is looked up in mylist by index pos at the moment OK is pressed.
				BookmarkConnrctor.deleteData(helper,mylist.get(pos).get("date"),mylist.get(pos).get("time"),mylist.get(pos).get("chaptitle"),mylist.get(pos).get("position"));
				helper.close();
				refreshList(filePath);
			}
		});
		aD.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.no_txt), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		aD.show();
	}
	
	
	//listener
	public void setOnBookmarkListListener(OnBookmarkListListener listener) {
		// Replaces any earlier listener; passing null stops all notifications.
		this.bookmarkListListener = listener;
	}

}
