/*
 * SQLite helper for the app's own storage database at schema version 2. onCreate builds the verse,
 * chapter, note and devotion tables. onUpgrade adds DevotionTable and the testamentId column, each
 * in its own try so that one failing does not block the other. Query methods return open cursors
 * that the caller must close. Insert and delete methods catch exceptions and report false. Rows
 * are matched by their verseRef text, always passed as a bound ? argument.
 */
package app.bible;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StorageSqlHelper extends SQLiteOpenHelper {

	/**
	 * Version 2 means a new file runs onCreate and a version 1 file runs onUpgrade.
	 */
	public StorageSqlHelper(Context aContext, String dbName) {
		// call superclass constructor
		super(aContext, dbName, null, 2);

	}

	public Cursor queryAllVerses() {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM VerseTable";
		return ( db.rawQuery(sql, null));
	}
	
	public Cursor queryVerseRow(String verseRef) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM VerseTable WHERE verseRef=?";
		// String.valueOf turns a null verseRef into the text "null", so the query then matches
		// only rows storing that text, never rows whose verseRef is NULL.
		String[] args = { String.valueOf(verseRef) };
		return ( db.rawQuery(sql, args));
	}

	public Cursor queryChapterRow(String verseRef ) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM ChapterTable WHERE verseRef=?";
		String[] args = { String.valueOf(verseRef) };
		return ( db.rawQuery(sql, args));
		
	}
	
	public long countVerseRows () {
		SQLiteDatabase db = getReadableDatabase();
		
		// queryNumEntries runs a count over the whole table and returns it as a long.
		return DatabaseUtils.queryNumEntries(db, "VerseTable");
		
		
	}

	public boolean insertVerseBookmark(int bookId, int chapterId, int verseId, String aVerseRef ) {

		try {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				// theKey, testamentId and color are left NULL, and dt takes its current_timestamp
				// default.
				values.put("bookId", bookId );
				values.put("chapterId", chapterId );
				values.put("verseId", verseId );
				if (aVerseRef != null)
				{
					values.put("verseRef", aVerseRef );
				}

				long rowId = db.insert("VerseTable", null, values);
				return true;
			
		} catch (Exception e) {
			Log.d("StorageSQLHelper", "addVerseBookmark failed: " + e.toString());
		}
		return false;
	}
	
	public boolean insertChapterBookmark(String verseRef, String aNote) {

		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			
			values.put("verseRef", verseRef);
			
			if (aNote != null)
			{
				// The note goes into the theKey column; a null note leaves that column NULL.
				values.put("theKey", aNote );
			}
			db.insert("ChapterTable", null, values);
			
		} catch (Exception e) {
			Log.d("StorageSQLHelper", "addChapterBookmark failed: " + e.toString());
			return false;
		}
		return true;
	}
	
	public boolean deleteVerseRow(String verseRef) {
		boolean success = false;
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			// Removes every row with that verseRef. success only means the statement ran, so it is
			// also true when no row matched.
			db.delete("VerseTable", "verseRef = ?",  new String[] { String.valueOf(verseRef ) } );
			success = true;
			Log.d("StorageSQLHelper", "deleteVerseBookmark deleted " + verseRef + " succeeded");
		} catch (Exception e) {
			Log.d("StorageSQLHelper", "deleteVerseBookmark failed: " + e.toString());
			success = false;
		}
		
		return success;
	}

	public boolean deleteChapterRow(String verseRef) {
		
		boolean success = false;
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			db.delete("ChapterTable", "verseRef = ?",  new String[] { String.valueOf(verseRef ) } );
			success = true;
			Log.d("StorageSQLHelper", "deleteChapterBookmark deleted " + verseRef + " succeeded");
		} catch (Exception e) {
			Log.d("StorageSQLHelper", "deleteChapterBookmark failed: " + e.toString());
		}
		
		return success;
	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Only VerseTable has a key, autoId. The other tables accept duplicate verseRef rows, and
		// a delete by verseRef removes all of them. dt defaults to SQLite's current_timestamp,
		// which is UTC text.
		db.execSQL("create table VerseTable (autoId integer primary key AUTOINCREMENT, theKey " +
								"text, verseRef text, bookId integer,chapterId integer,verseId integer," + 
								"testamentId integer, color integer, dt datetime default current_timestamp)");
		Log.d("StorageSQLHelper", "executed create table VerseTable (autoId integer primary key AUTOINCREMENT, theKey text, verseRef text, bookId integer,chapterId integer,verseId integer,testamentId integer, color integer, dt datetime default current_timestamp)");
		
		db.execSQL("create table ChapterTable ( theKey text, verseRef text, bookId integer,chapterId integer,verseId integer, dt datetime default " +
								"current_timestamp)");
		
		db.execSQL("create table NoteTable ( theKey text, verseRef text, bookId " +
								"integer,chapterId integer, verseId integer,noteLabel text, note text, dt datetime default " +
								"current_timestamp)");
		
		db.execSQL("create table DevotionTable ( theKey text, dayNumber integer, " +
								"testamentId integer," +
								"bookId " +
								"integer,chapterId integer, verseId integer,devotionLabel text,devotionText text, dt datetime default " +
								"current_timestamp)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs when the stored version is below 2, the version passed to the constructor.
		Log.d("StorageSQLHelper",  "onUpgrade i:" + oldVersion + " i1: " + newVersion);
		
		try {
			// use try catch so it won't fail if the table already exists
				db.execSQL("create table DevotionTable ( theKey text, dayNumber integer, " +
							"testamentId integer, bookId " +
							"integer,chapterId integer, verseId integer,devotionLabel text,devotionText text, dt datetime default " +
							"current_timestamp)");
		} catch (Exception e) {
			Log.d("StorageSQLHelper",  "onUpgrade devotionTable failed probably already exists " 
									+ e.toString());
		}
		
		try {
			// use try catch so it won't fail if the column already exists
			db.execSQL ( "ALTER TABLE VerseTable ADD testamentId integer" );
		} catch ( Exception e ) {
			Log.d("StorageSQLHelper",  "alter VerseTable failed " + e.toString());
		}
	}
}
