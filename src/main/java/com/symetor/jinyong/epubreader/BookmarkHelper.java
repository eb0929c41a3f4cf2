/*
 * Opens the bookmark database and defines its single table: an integer primary key "id" followed
 * by one varchar column for each name in tabName, in that order. An upgrade drops the table and
 * rebuilds it, discarding all stored bookmarks.
 */
package com.symetor.jinyong.epubreader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkHelper extends SQLiteOpenHelper{
	public static final String tabName[]={ "path","page","date","time","title","chaptitle","bookid","position","mark","version"};
	public static final String tableName="bookmark";
	public BookmarkHelper(Context context,String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The loop appends ",name varchar" for each column and closes the parenthesis after the
		// last one, giving "(id integer primary key,path varchar,...,version varchar)".
		String cSQL="(id integer primary key";
		for(int i =0; i<tabName.length; i++){
			cSQL+=","+tabName[i]+" varchar";
			if(i==tabName.length-1)
				cSQL+=")";
		}
		db.execSQL("create table if not exists "+tableName+cSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists "+tableName);
		onCreate(db);
	}

}
