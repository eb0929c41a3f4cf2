/*
 * Stores and reads bookmark rows in the SQLite table "bookmark" through a BookmarkHelper that the
 * caller supplies. Each method opens its own database handle and closes it before returning, so
 * calls share no state beyond the table itself. Writes map a positional string array onto the
 * column names in tabName. Reads turn each row into a string map whose keys partly differ from the
 * column names: the "mark" column comes back as "msg", and the stored progress also yields a
 * derived "pos" percentage. Rows marked "AutoSave" are moved to the front of each result list.
 */
package com.symetor.jinyong.epubreader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkConnrctor {
	/**
	 * Column order matters: insertData stores value[i] under tabName[i], so callers must pass
	 * values in exactly this order; the names match the columns BookmarkHelper creates.
	 */
	public static final String tabName[] = { "path", "page", "date", "time",
			"title", "chaptitle", "bookid", "position", "mark", "version" };
	static String tableName = "bookmark";

	/**
	 * Inserts one row only when value has at least as many entries as tabName; a null or shorter
	 * array inserts nothing, and extra entries are ignored. The database is opened and closed in
	 * either case.
	 */
	public static void insertData(BookmarkHelper bookhelper, String value[]) {
		SQLiteDatabase database = bookhelper.getWritableDatabase();
		if (value == null || value.length < tabName.length) {
		} else {
			ContentValues values = new ContentValues();
			for (int i = 0; i < tabName.length; i++) {
				values.put(tabName[i], value[i]);
			}

			database.insert(tableName, "id", values);

		}
		database.close();
	}

	/**
	 * Returns the rows whose path equals the given path, reading the whole table and filtering
	 * here in Java rather than with a where clause. Maps are appended in cursor order, except
	 * "AutoSave" rows, which are each inserted at index 0, so the last AutoSave row read ends up
	 * first.
	 */
	public static ArrayList<HashMap<String, String>> queryData(
			BookmarkHelper bookhelper, String path) {
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase database = bookhelper.getReadableDatabase();
		Cursor cursor = database.query(tableName, null, null, null, null, null,
				null);
		// Column indexes are looked up once, before iterating, rather than for each row.
		int column1 = cursor.getColumnIndex(tabName[0]);
		int column2 = cursor.getColumnIndex(tabName[1]);
		int column3 = cursor.getColumnIndex(tabName[2]);
		int column4 = cursor.getColumnIndex(tabName[3]);
		int column5 = cursor.getColumnIndex(tabName[4]);
		int column6 = cursor.getColumnIndex(tabName[5]);
		int column7 = cursor.getColumnIndex(tabName[6]);
		int column8 = cursor.getColumnIndex(tabName[7]);
		int column9 = cursor.getColumnIndex(tabName[8]);
		int column10 = cursor.getColumnIndex(tabName[9]);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String bookPath = cursor.getString(column1);
			if (bookPath.equals(path)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("path", bookPath);
				map.put("page", cursor.getString(column2));
				map.put("date", cursor.getString(column3));
				map.put("time", cursor.getString(column4));
				map.put("chaptitle", cursor.getString(column6));
				map.put("bookid", cursor.getString(column7));
				map.put("version", cursor.getString(column10));
				String title = cursor.getString(column5);
				if (title == null) {
					title = "";
				}
				map.put("title", title);
				String position = cursor.getString(column9);
				if (position == null) {
					position = "";
				}
				// The "mark" column is exposed under the key "msg", while "position" below keeps
				// the raw progress text.
				map.put("msg", position);
				String progress = cursor.getString(column8);
				try {
					// Progress is a fraction: "0.456" becomes 45.6, is truncated to 45 and is
					// shown as "45%"; a null or non-numeric value throws and yields "0%".
					float posis = Float.parseFloat(progress);
					map.put("pos", ((int) (posis * 100)) + "%");
				} catch (Exception ex) {
					map.put("pos", "0%");
				}
				try {
					map.put("position", progress);
				} catch (Exception ex) {
					map.put("position", "0");
				}
				if (position.equals("AutoSave")) {
					mylist.add(0, map);
				} else {
					mylist.add(map);
				}
			}
		}
		cursor.close();
		database.close();
		return mylist;
	}

	/**
	 * Uses the same row mapping and AutoSave ordering as queryData, but for every row of the table
	 * regardless of path.
	 */
	public static ArrayList<HashMap<String, String>> queryAllData(
			BookmarkHelper bookhelper) {
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase database = bookhelper.getReadableDatabase();
		Cursor cursor = database.query(tableName, null, null, null, null, null,
				null);
		int column1 = cursor.getColumnIndex(tabName[0]);
		int column2 = cursor.getColumnIndex(tabName[1]);
		int column3 = cursor.getColumnIndex(tabName[2]);
		int column4 = cursor.getColumnIndex(tabName[3]);
		int column5 = cursor.getColumnIndex(tabName[4]);
		int column6 = cursor.getColumnIndex(tabName[5]);
		int column7 = cursor.getColumnIndex(tabName[6]);
		int column8 = cursor.getColumnIndex(tabName[7]);
		int column9 = cursor.getColumnIndex(tabName[8]);
		int column10 = cursor.getColumnIndex(tabName[9]);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String bookPath = cursor.getString(column1);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("path", bookPath);
			map.put("page", cursor.getString(column2));
			map.put("date", cursor.getString(column3));
			map.put("time", cursor.getString(column4));
			map.put("chaptitle", cursor.getString(column6));
			map.put("bookid", cursor.getString(column7));
			map.put("version", cursor.getString(column10));
			String title = cursor.getString(column5);
			if (title == null) {
				title = "";
			}
			map.put("title", title);
			String position = cursor.getString(column9);
			if (position == null) {
				position = "";
			}
			map.put("msg", position);
			String progress = cursor.getString(column8);
			try {
				float posis = Float.parseFloat(progress);
				map.put("pos", ((int) (posis * 100)) + "%");
			} catch (Exception ex) {
				map.put("pos", "0%");
			}
			try {
				map.put("position", progress);
			} catch (Exception ex) {
				map.put("position", "0");
			}

			if (position.equals("AutoSave")) {
				mylist.add(0, map);
			} else {
				mylist.add(map);
			}

		}
		cursor.close();
		database.close();
		return mylist;
	}

	/**
	 * Removes every bookmark of every book.
	 */
	public static void deleteData(BookmarkHelper bookhelper) {
		SQLiteDatabase database = bookhelper.getWritableDatabase();
		database.delete(tableName, null, null);
		database.close();
	}

	/**
	 * Deletes all rows whose date, time, chapter title and position all equal the given values, so
	 * rows sharing all four are removed together; there is no path condition.
	 */
	public static void deleteData(BookmarkHelper bookhelper, String date,
			String time, String chap, String pos) {
		SQLiteDatabase database = bookhelper.getWritableDatabase();
		String sql = "date = ? And time = ? And chaptitle = ? And position = ?";
		// null values are matched as the text "null"
		String[] args = { String.valueOf(date), String.valueOf(time),
				String.valueOf(chap), String.valueOf(pos) };
		database.delete(tableName, sql, args);
		database.close();
	}

	/**
	 * Returns true only when both arguments are non-null; it reads no instance state.
	 */
	public boolean checkOk(String book, String title) {
		if (book == null || title == null) {
			return false;
		} else {
			return true;
		}
	}
}
