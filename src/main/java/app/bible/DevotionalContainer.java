/*
 * Gives lazy, read-only access to a prebuilt devotional SQLite file. Both queries open the file on
 * first use through openDatabase, which creates the DevotionalSqlHelper only when the file exists,
 * so callers get null while it is absent. getDevotionalByDay reads the devotions rows for one day
 * and takes its title from getDevotionalInfo, which looks up the 'description' row of the info
 * table.
 */
package app.bible;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;

// Container wraps a prebuilt dB holding the 'devotions' and 'info' tables

public class DevotionalContainer {
	
	/**
	 * Stays null until openDatabase finds the file; both queries treat null as "not open yet".
	 */
	private DevotionalSqlHelper helper;
	private static String logTag = "DevotionalContainer";
	private String fileName = null;
	private Context context = null;
	
	
	public DevotionalContainer(Context anActivity, String aPdbFileName) {
		context = anActivity;
		fileName = aPdbFileName;
	}
	
	/**
	 * Query the devotion entry for a particular day number
	 */
	public DevotionalEntry getDevotionalByDay(int aDayNum) {
		
		// Opens the database on first use, but only when a file name was given. No entry comes
		// back when the file is missing.
		if (helper == null && fileName != null)
		{
			openDatabase();
		}
		if (helper == null)
			return null;
		Log.d(logTag, "getDevotionalByDayNum  day: " +  aDayNum);
		Cursor cur = helper.queryByDay(aDayNum);
		DevotionalEntry entry = null;
		if (cur != null)
		{
			Log.d(logTag,  "got cursor");
			cur.moveToFirst();
			entry = new DevotionalEntry ();
			// getDevotionalInfo opens and closes its own cursor while this one is still open.
			entry.title = getDevotionalInfo ();
			// With no rows for the day the entry still comes back, titled but with null text; with
			// several rows each overwrites text, so the last one wins.
			while (!cur.isAfterLast())
			{
				int day = cur.getInt(cur.getColumnIndex("day"));
				
				entry.text = cur.getString(cur.getColumnIndex("devotion"));
				Log.d(logTag, "got devotion Text: " + entry.text);
				
				cur.moveToNext();
			}
			cur.close();
		}
		
		return entry;
	}
	

	
	public String getDevotionalInfo () {
		
		if ( helper == null && fileName != null )
		{
			openDatabase();
		}
		if (helper == null)
			return null;
		Log.d(logTag, "getDevotionalInfo() ");
		Cursor cur = helper.queryInfo();
		String info = null;
		if (cur != null)
		{
			
			Log.d(logTag, "getDevotionalInfo() got cursor");
			cur.moveToFirst();
			while (!cur.isAfterLast())
			{
				String name = cur.getString(cur.getColumnIndex("name"));
				// The first row whose name matches "description" in any letter case wins because
				// of the break.
				if (name.equalsIgnoreCase("description"))
				{
					info = cur.getString(cur.getColumnIndex("value"));
					break;
				}
				
				cur.moveToNext();
			}
			cur.close();
		}
		
		return info;
	}


	/**
	 * Returns true only when the file exists; calling it again replaces the helper with a new one.
	 */
	public boolean openDatabase () {
		if (fileName != null)
		{
			File f = new File(fileName);
			if (f.exists())
			{
				helper = new DevotionalSqlHelper(context, fileName);
				Log.d(logTag, "devotionalDb is initialized with " + fileName);
				return true;
			}
			else {
				Log.d(logTag, "Sorry db file " + fileName + " does not exists");
			}
		}
		else
		{
			Log.d(logTag, "Sorry  fileName var is null");
		}
		return false;
	}
}
