/*
 * Shows a table-of-contents list on a cream background, where each row shows an entry's "title".
 * Tapping a row reports that entry's "link" through OnIndexListListener with type "link". The list
 * view and adapter are built once in the constructor over the mylist field. refreshList changes
 * mylist in place and sets the adapter again so the list redraws from the new contents.
 */
package com.symetor.jinyong.epubreader;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexList extends FrameLayout {
	private Handler handler = new Handler();
	private GestureDetector gd;
	private ListView listView; 
	/**
	 * The adapter holds this same list object, so it must be changed in place and never replaced.
	 */
	private ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	private String jsonpath = "";
	private ItemListAdapter listAdapter;
	private LayoutInflater m_inflater;
	private BitmapCache bitmapCache;

	public interface OnIndexListListener {
		void onData(String strData, String type);
    }
	
	public IndexList(Context context) {
		super(context);
		init();
	}
	
	/**
	 * After this the list view is detached, so later refreshList calls change no visible rows.
	 */
	public void destroy() {
		removeAllViews();
		setBackground(null);
		if(bitmapCache != null) {
			bitmapCache.destroy();
		}
	}	

	private void init() {
		setupWidgets();
	}
	
	private void setupWidgets() {
		bitmapCache = new BitmapCache();
		setBackgroundColor(Color.parseColor("#f4f1e0"));
		listView = new ListView(getContext());
		listView.setBackgroundColor(Color.parseColor("#f4f1e0"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
		addView(listView, params);
		listView.setVerticalScrollBarEnabled(false);
		// No divider is drawn; each row draws its own strip at the bottom instead.
		listView.setDividerHeight(0);
		// A transparent cache hint stops the list from painting a solid color behind rows while
		// scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDrawingCacheBackgroundColor(Color.parseColor("#f4f1e0"));
		listView.setDrawingCacheEnabled(false);
		contentList();
	}
	
	 private void contentList() { 
	  //创建adapter对象 
		 listAdapter = new ItemListAdapter(getContext(), mylist); 
	  //显示适配器 
		 listView.setAdapter(listAdapter); 
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes mylist directly because the adapter reads the same list. An
					// entry without "link" passes null.
					if(indexListListener != null) indexListListener.onData(mylist.get(position).get("link"), "link");
				}
	        	
			});
	 }
	 
	 /**
	  * Null maps are skipped, and list itself must be non-null. Setting the adapter again makes
	  * the list view rebuild all rows.
	  */
	 public void refreshList(ArrayList<HashMap<String, String>> list) {
		 mylist.clear();
		 for(int i=0; i<list.size(); i++) {
			 HashMap<String, String> map = list.get(i);
			 if(map != null) mylist.add(map);
		 }
		 listView.setAdapter(listAdapter);
	 }
	 
	public class ItemListAdapter extends BaseAdapter {

		private List<HashMap<String, String>>  m_strTags = null; 
		/**
		 * Chooses between the highlight and normal text colors, and applies the same choice to
		 * every row.
		 */
		private boolean isSelected = false;
		
		public ItemListAdapter(Context context, ArrayList<HashMap<String, String>> strTags) { 
			super(); 
			m_strTags = strTags; 
		} 
	 
		public int getCount() { 
			return m_strTags.size(); 
		} 
	 
		public Object getItem(int position) { 
			return m_strTags.get(position); 
		} 
	 
		/**
		 * The id is simply the position.
		 */
		public long getItemId(int nPos) { 
			return nPos; 
		} 
	 
		/**
		 * Builds a new row on every call, ignoring convertView. The row is a fixed-height frame
		 * with the title, plus a thin view in the list's background color along the bottom that
		 * acts as the separator.
		 */
		public View getView(final int nPos, View convertView, ViewGroup parent) { 
			String title = m_strTags.get(nPos).get("title");
		    	final FrameLayout layer = new FrameLayout(getContext());
		    	layer.setBackgroundColor(Color.parseColor("#efe9d9"));
		    	layer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT ,DeviceInfo.size(100)));
		    	TextView txt = new TextView(getContext());
		    	txt.setGravity(Gravity.CENTER_VERTICAL);
		    	txt.setPadding(DeviceInfo.size(35), 0, 0, 0);
		    	txt.getPaint().setTextSize(DeviceInfo.size(35));
		    	txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT ,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		    	layer.addView(txt);
		    	txt.setText(title);
		    	if(isSelected) {
		    		txt.setTextColor(Color.parseColor("#fc830d"));
		    	} else {
		    		txt.setTextColor(Color.parseColor("#462e19"));
		    	}
		    	ImageView img = new ImageView(getContext());
		    	img.setBackgroundColor(Color.parseColor("#f4f1e0"));
		    	img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT ,DeviceInfo.size(3), Gravity.BOTTOM));
		    	layer.addView(img);
		    
		    return layer; 
	 
		} 
	}
	
	private OnIndexListListener indexListListener = null;
	public void setOnIndexListListener(OnIndexListListener listener) {
		indexListListener = listener;
	}
	
}
