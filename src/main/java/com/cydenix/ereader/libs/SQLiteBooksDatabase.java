/*
 * Stores marks of every kind in one bookmarks table in books.db, through a single shared helper.
 * loadBookmarks reads rows by column position in the order onCreate defines, saveBookmark writes
 * them by column name, and the row id it assigns lets later saves update that row instead of
 * adding another.
 */
package com.cydenix.ereader.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydenix.ereader.pf.Bookmark;
import com.cydenix.ereader.pf.BookmarkQuery;
import com.cydenix.ereader.pz.ZLTextFixedPosition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The marks of all books (bookmarks, highlights, notes), kept in SQLite. */
public class SQLiteBooksDatabase extends SQLiteOpenHelper {
    /**
     * One helper for the whole process, created on first use by Instance.
     */
    private static SQLiteBooksDatabase ourInstance;

    private SQLiteBooksDatabase(Context context) {
        // Schema version 1; onCreate runs only when books.db does not exist yet.
        super(context, "books.db", null, 1);
    }

    public static synchronized SQLiteBooksDatabase Instance(Context context) {
        if (ourInstance == null)
            ourInstance = new SQLiteBooksDatabase(context.getApplicationContext());
        return ourInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order matters: loadBookmarks reads all columns and takes them by index, 0 for
        // id through 12 for creation_time.
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER,"
                + " book_title TEXT, text TEXT, annotation TEXT, paragraph INTEGER, element INTEGER,"
                + " char INTEGER, end_paragraph INTEGER, end_element INTEGER, end_char INTEGER,"
                + " style INTEGER, creation_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The oldest marks first, up to the query's limit. */
    public List<Bookmark> loadBookmarks(BookmarkQuery query) {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("bookmarks", null, null, null, null, null,
                "creation_time, id", String.valueOf(query.Limit))) {
            while (cursor.moveToNext()) {
                bookmarks.add(new Bookmark(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4),
                        new ZLTextFixedPosition(cursor.getInt(5), cursor.getInt(6), cursor.getInt(7)),
                        new ZLTextFixedPosition(cursor.getInt(8), cursor.getInt(9), cursor.getInt(10)),
                        cursor.getInt(11), new Date(cursor.getLong(12))));
            }
        }
        return bookmarks;
    }

    /** Adds the mark, or updates it when it was saved before; the mark keeps its row id. */
    public void saveBookmark(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookmark.getBookId());
        values.put("book_title", bookmark.getBookTitle());
        values.put("text", bookmark.getText());
        values.put("annotation", bookmark.getAnnotationText());
        values.put("paragraph", bookmark.getParagraphIndex());
        values.put("element", bookmark.getElementIndex());
        values.put("char", bookmark.getCharIndex());
        values.put("end_paragraph", bookmark.getEnd().getParagraphIndex());
        values.put("end_element", bookmark.getEnd().getElementIndex());
        values.put("end_char", bookmark.getEnd().getCharIndex());
        values.put("style", bookmark.getStyleId());
        // Stored as milliseconds since the epoch, the value loadBookmarks turns back into a Date.
        values.put("creation_time", bookmark.getDate(Bookmark.DateType.Creation).getTime());
        // An id above zero means the row already exists; otherwise the insert's new row id is
        // written back, so saving again updates that row.
        if (bookmark.getId() > 0)
            getWritableDatabase().update("bookmarks", values, "id = ?", new String[]{String.valueOf(bookmark.getId())});
        else
            bookmark.setId(getWritableDatabase().insert("bookmarks", null, values));
    }

    public void deleteBookmark(Bookmark bookmark) {
        // Deletes by row id; with no matching row nothing changes.
        getWritableDatabase().delete("bookmarks", "id = ?", new String[]{String.valueOf(bookmark.getId())});
    }
}
