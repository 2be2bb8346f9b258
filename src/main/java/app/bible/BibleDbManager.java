/*
 * Opens the available-Bibles SQLite file read-only on first use and maps its rows into Bible and
 * DevotionalRecord objects. Every query method calls open() itself, so callers never have to open
 * first. The handle then stays open until close() is called.
 */
package app.bible;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reads the available-Bibles db downloaded from the Bible server. Its tables:
 * bibles (name, abbreviation, language, version, code, path, fileName, format, defaultFlag) and
 * devotionals (label, value). code is the verse table and abbreviation the title of a version;
 * path names the db inside the zip fileName on the server.
 */
public class BibleDbManager {

	private String dbPath;
	/**
	 * Null while closed. open() and close() keep it that way, so a closed manager reopens on its
	 * next query.
	 */
	private SQLiteDatabase db = null;

	public BibleDbManager(Context context, String fullPathDbFileName) {
		dbPath = fullPathDbFileName;
	}

	public void open() {
		// Repeated calls keep the existing handle instead of opening a second one.
		if (db == null)
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Opens the db when it is not open yet; an empty table gives an empty list.
	 */
	public ArrayList<Bible> getBibles() {
		return readBibles("SELECT * FROM bibles", null);
	}

	/**
	 * The first Bible flagged "yes" as default, or null when none is.
	 */
	public Bible getDefaultBible() {
		// The match is exact, so a row flagged "Yes" is not taken as the default.
		ArrayList<Bible> bibles = readBibles("SELECT * FROM bibles WHERE defaultFlag = ?", new String[] { "yes" });
		return bibles.isEmpty() ? null : bibles.get(0);
	}

	/**
	 * The first devotional record, or null when the table is empty.
	 */
	public DevotionalRecord getDevotional() {
		open();
		DevotionalRecord record = null;
		Cursor c = db.rawQuery("SELECT label, value FROM devotionals", null);
		if (c.moveToFirst()) {
			record = new DevotionalRecord();
			record.label = c.getString(0);
			record.value = c.getString(1);
		}
		c.close();
		return record;
	}

	/**
	 * Shared by both Bible queries. Columns are looked up by name, so their order in the table
	 * does not matter. title copies abbreviation and table copies code, so a row with code t_web
	 * gives table t_web.
	 */
	private ArrayList<Bible> readBibles(String sql, String[] args) {
		open();
		ArrayList<Bible> bibles = new ArrayList<Bible>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			Bible b = new Bible();
			b.name = c.getString(c.getColumnIndex("name"));
			b.abbreviation = c.getString(c.getColumnIndex("abbreviation"));
			b.title = b.abbreviation;
			b.language = c.getString(c.getColumnIndex("language"));
			b.version = c.getString(c.getColumnIndex("version"));
			b.code = c.getString(c.getColumnIndex("code"));
			b.table = b.code;
			b.path = c.getString(c.getColumnIndex("path"));
			b.fileName = c.getString(c.getColumnIndex("fileName"));
			b.format = c.getString(c.getColumnIndex("format"));
			b.defaultFlag = c.getString(c.getColumnIndex("defaultFlag"));
			bibles.add(b);
		}
		// Only the cursor is closed here; the db handle stays open for later queries.
		c.close();
		Log.d("BibleDbManager", "read " + bibles.size() + " bibles from " + dbPath);
		return bibles;
	}
}
