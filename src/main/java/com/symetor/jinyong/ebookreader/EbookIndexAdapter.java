/*
 * Backs a list with a list of maps, one row per map in list order, with the position doubling as
 * the item ID. getView inflates the jinyung_list layout only when no recycled view is given, then
 * sets news_title to the map's "Title" in bold black.
 */
package com.symetor.jinyong.ebookreader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symetor.jinyong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EbookIndexAdapter extends BaseAdapter{
	
	String del_path="";
	private LayoutInflater m_inflater; 
	private List<HashMap<String, Object>> m_strTags;
	private Context context;	
	boolean btn_hide=true;
	
	int position;
	public EbookIndexAdapter(Context context, ArrayList<HashMap<String, Object>> result) {

		m_inflater = LayoutInflater.from(context);
		m_strTags = result;
		this.context = context;
				
	}
	@Override
	public int getCount() {
		return m_strTags.size();
	}

	@Override
	public Object getItem(int position) {
		return m_strTags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
        {
			convertView = m_inflater.inflate(R.layout.jinyung_list, null);
		}
		TextView news_title = (TextView)convertView.findViewById(R.id.news_title);
		news_title.setTextColor(Color.BLACK);
		news_title.setTypeface(null,Typeface.BOLD);
		// Each map needs non-null "Title" and "Url" entries; a missing one makes toString throw
		// here or on the next line.
		news_title.setText(m_strTags.get(position).get("Title").toString()); 
		String news_url = m_strTags.get(position).get("Url").toString();

		return convertView;
	}

}
