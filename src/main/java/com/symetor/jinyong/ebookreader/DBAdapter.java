/*
 * Stores Ebook records in one SQLite table, one text column for each field plus an autoincrement
 * ID key. open() must run before any insert, query, delete or update, since they all use the db it
 * sets. Queries share one cursor-to-array routine ordered by ID, and writes share one
 * Ebook-to-ContentValues routine.
 */
package com.symetor.jinyong.ebookreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The old reader's bookmarks and autosaves, one Ebook per row, kept in SQLite. */
public class DBAdapter {
    private static final String TABLE = "ebook";
    /**
     * The order here fixes the indexes that query() reads, 0 for ID through 7 for BookUrl.
     */
    private static final String[] COLUMNS = {"ID", "BookName", "BookTitle", "BookMsg", "BookPos",
            "BookDate", "BookTime", "BookUrl"};
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        // Database version 1; with onUpgrade empty, raising the version leaves the table as it is.
        helper = new SQLiteOpenHelper(context, "ebook.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " BookName TEXT, BookTitle TEXT, BookMsg TEXT, BookPos TEXT, BookDate TEXT,"
                        + " BookTime TEXT, BookUrl TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        // db stays null until this runs, so any data call made before open() throws
        // NullPointerException.
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * ID is left out, so insert lets SQLite assign the key and update never changes a row's id.
     */
    private static ContentValues values(Ebook book) {
        ContentValues values = new ContentValues();
        values.put("BookName", book.BookName);
        values.put("BookTitle", book.BookTitle);
        values.put("BookMsg", book.BookMsg);
        values.put("BookPos", book.BookPos);
        values.put("BookDate", book.BookDate);
        values.put("BookTime", book.BookTime);
        values.put("BookUrl", book.BookUrl);
        return values;
    }

    public long insert(Ebook book) {
        // Returns the new row's ID, or -1 when SQLiteDatabase.insert fails.
        return db.insert(TABLE, null, values(book));
    }

    /** All rows in the order they were added; null when there are none. */
    public Ebook[] queryAllData() {
        return query(null, null);
    }

    /** The row with this id; null when there is none. */
    public Ebook[] queryOneData(int id) {
        return query("ID = ?", new String[]{String.valueOf(id)});
    }

    private Ebook[] query(String selection, String[] args) {
        // The cursor is ordered by ID and closed by try-with-resources even when reading throws.
        try (Cursor cursor = db.query(TABLE, COLUMNS, selection, args, null, null, "ID")) {
            // No rows gives null rather than an empty array, so callers must check for null.
            if (cursor.getCount() == 0)
                return null;
            Ebook[] books = new Ebook[cursor.getCount()];
            // The cursor starts before the first row, so each moveToNext yields the next row while
            // i fills books in the same order.
            for (int i = 0; cursor.moveToNext(); i++) {
                Ebook book = new Ebook();
                book.ID = cursor.getInt(0);
                book.BookName = cursor.getString(1);
                book.BookTitle = cursor.getString(2);
                book.BookMsg = cursor.getString(3);
                book.BookPos = cursor.getString(4);
                book.BookDate = cursor.getString(5);
                book.BookTime = cursor.getString(6);
                book.BookUrl = cursor.getString(7);
                books[i] = book;
            }
            return books;
        }
    }

    public void deleteAllData() {
        db.delete(TABLE, null, null);
    }

    public void deleteOneData(int id) {
        // An id with no row deletes nothing and reports nothing.
        db.delete(TABLE, "ID = ?", new String[]{String.valueOf(id)});
    }

    public void updateOneData(int id, Ebook book) {
        // Overwrites all seven text columns, so a null field in book stores NULL.
        db.update(TABLE, values(book), "ID = ?", new String[]{String.valueOf(id)});
    }
}
