/*
 * Stores bookmarks as rows of the single table "bookmarks" in bookmarks.db. saveBookmark inserts a
 * Document's name, file and scroll position, getBookmarks reads every row back as new Documents in
 * id order, and remove deletes one row by its id. The table is created in onCreate the first time
 * the database is opened.
 */
package ru.galnerex.pte_demo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps bookmarks in one SQLite table, so they outlive the app.
 */
public class BookmarkManager extends SQLiteOpenHelper {

    public BookmarkManager(Context context) {
        // The schema is version 1, and onUpgrade does nothing, so raising the version number here
        // leaves an existing table unchanged.
        super(context, "bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row, so ids keep growing and
        // ordering by id follows insertion order.
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, file_name TEXT, scroll INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveBookmark(Document document) {
        ContentValues values = new ContentValues();
        values.put("name", document.bookmarkName);
        values.put("file_name", document.fileName);
        // The Document's indexOf is its scroll offset, stored in the scroll column and restored
        // into indexOf by getBookmarks.
        values.put("scroll", document.indexOf);
        getWritableDatabase().insert("bookmarks", null, values);
    }

    public Document[] getBookmarks() {
        Cursor cursor = getReadableDatabase().query("bookmarks",
                new String[] {"id", "name", "file_name", "scroll"}, null, null, null, null, "id");
        // The array is sized from the row count, so the loop fills each slot exactly once; an
        // empty table gives a zero-length array.
        Document[] bookmarks = new Document[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            bookmarks[i] = new Document();
            bookmarks[i].id = cursor.getInt(0);
            bookmarks[i].bookmarkName = cursor.getString(1);
            bookmarks[i].fileName = cursor.getString(2);
            bookmarks[i].indexOf = cursor.getInt(3);
        }
        cursor.close();
        return bookmarks;
    }

    public void remove(int id) {
        // The id is passed as a bound argument; an id with no row deletes nothing.
        getWritableDatabase().delete("bookmarks", "id = ?", new String[] {String.valueOf(id)});
    }
}
