/*
 * Stores and reads verse and chapter bookmarks through a StorageSqlHelper. initialize must first
 * succeed with a non-null Context. Every other method calls initialize again with the saved
 * context whenever the helper is null, for example after close, so the database reopens on demand.
 * Read methods turn cursor rows into VerseNote or Bookmark objects and close the cursor before
 * returning.
 */
package app.bible;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is the interface between the app and the storage db
 * for bookmarks, notes, and devotionals.
 */

public class StorageContainer {

    private StorageSqlHelper storageSQLHelper = null;
    /**
     * Default file name. A null name passed to initialize never overwrites it, so reopening after
     * close uses the last name given.
     */
    private String dbName = "storage.db";
    /**
     * Kept so the lazy re-initialization in each method can reuse it. If it is still null, the
     * helper stays null and the following call dereferences it.
     */
    Context context = null;
    
    public StorageContainer ()
    {
    	
    }
    
    public void initialize (Context aContext, String aDbName)
    {
    	String msg = null;
    	if (aDbName != null)
    		dbName = aDbName;
    	
    	// A null context only logs; any earlier context and helper are left as they were.
    	if (aContext == null)
    		msg = "Context cannot be null sorry.";
    	else {
    		context = aContext;
    		// getWritableDatabase is called right away so the table setup runs here and not at the
    		// first bookmark call.
    		storageSQLHelper = new StorageSqlHelper(aContext, dbName);
    		// opening the db creates the tables if it does not exist yet
    		SQLiteDatabase db = storageSQLHelper.getWritableDatabase();
    		msg = "storageSQLHelper is initialized";
    	}
    	Log.d("StorageSQLContainer",  msg);
    }
    
    public boolean addChapterBookmark( String aChapterName, String aNote )
    {
    	if (storageSQLHelper == null)
    		initialize(context, null);
    	// The chapter name is stored as the row's verseRef and the note in its theKey column.
    	return storageSQLHelper.insertChapterBookmark(aChapterName,  aNote);
    }
    
	public boolean addVerseBookmark(VerseNote aVerse) {
		if ( storageSQLHelper == null ) 
			initialize ( context, null );
		return storageSQLHelper.insertVerseBookmark( aVerse.bookId, aVerse.chapterId, aVerse.verseId, aVerse.verseRef);
	}
	
	/**
	 * Nulling the helper makes the next call reopen the database.
	 */
	public void close () {
		if ( storageSQLHelper != null )
		{
			storageSQLHelper.close();
			storageSQLHelper = null;
		}
	}
	
	public boolean deleteChapterBookmark(String verseRef) {
		if (storageSQLHelper == null)
    		initialize(context, null);
    	return storageSQLHelper.deleteChapterRow(verseRef);
	}
	
	public boolean deleteVerseBookmark(String verseRef) {
		if (storageSQLHelper == null)
    		initialize(context, null);
    	return storageSQLHelper.deleteVerseRow(verseRef);
	}
	
	/**
	 * Returns null both for an empty table and on any exception, never an empty list.
	 */
	public ArrayList<VerseNote> getAllVerseBookmarks() {
		if (storageSQLHelper == null)
   			initialize(context, null);
		
		try {
			Cursor cur = storageSQLHelper.queryAllVerses();
			
			if ( cur != null )
			{
				cur.moveToFirst();
				if (cur.getCount() > 0)
				{
					ArrayList<VerseNote> temp = new ArrayList<VerseNote>();
		        	while (!cur.isAfterLast())
		        	{
		        		VerseNote vn = new VerseNote();
		        		vn.verseRef = cur.getString(cur.getColumnIndex("verseRef"));
		        		
		        		// Fields that were not read keep their -1 defaults, and the note is still
		        		// added to the list.
		        		try {
		        			// if one of these fail, the others will also
		        			vn.bookId = cur.getInt( cur.getColumnIndex("bookId"));
		        			vn.chapterId = cur.getInt( cur.getColumnIndex("chapterId"));
		        			vn.verseId = cur.getInt(cur.getColumnIndex("verseId"));
		        			Log.d("StorageSQLContainer",  "getAllVerseBookmark() got bookId, chapterId, verseNum");
		        		} catch(Exception e) {
		        			Log.d("StorageSQLContainer",  "getAllVerseBookmark() " + e.toString() );
		        		}
		        		
		        		temp.add(vn);
		        		
		        		cur.moveToNext();
		        	}
		        	cur.close();
		        	
		        	return temp;
				}
				// Reached only when the cursor has no rows.
				cur.close();
			}
		} catch (Exception e) {
			Log.d("StorageSQLContainer",  "getAllVerseBookmark() failed... " + e.toString() );
		}
		
		return null;
	}

	/**
	 * Fills only verseRef and returns null when no row matches; exceptions from the query are not
	 * caught here.
	 */
	public Bookmark getChapterBookmark(String verseRef) {
		
		if ( storageSQLHelper == null )
			initialize(context, null);
		
		Cursor cur = storageSQLHelper.queryChapterRow(verseRef);
		Bookmark bm = null;
		if ( cur != null )
		{
			cur.moveToFirst();
			if ( cur.getCount() > 0 )
			{
				// there should be just one row if the dB is designed properly and if a verseRef
				// was submitted
				bm = new Bookmark();
				
				bm.verseRef = cur.getString(cur.getColumnIndex("verseRef"));
				String dt = cur.getString(cur.getColumnIndex("dt"));
				SimpleDateFormat output = 
	        			new SimpleDateFormat("E MMM dd, yyyy");	
				
				try 
				{
					Date date = output.parse(dt);
				}
				catch (Exception e)
				{
					
				}
			}
			cur.close();
		}
		return bm;
	}
	
	/**
	 * The whole lookup is inside try, so a failing query yields null just as a missing row does.
	 */
	public Bookmark getVerseBookmark(String verseRef) {
		if ( storageSQLHelper == null )
			initialize(context, null);
		
		try {
		
			Cursor cur = storageSQLHelper.queryVerseRow(verseRef);
			Bookmark bm = null;
			if ( cur != null )
			{
				cur.moveToFirst();
				if ( cur.getCount() > 0 )
				{
					// there should be just one row if the dB is designed properly and if a verseRef
					// was submitted
					bm = new Bookmark();
					
					bm.verseRef = cur.getString(cur.getColumnIndex("verseRef"));
					
					String dt = cur.getString(cur.getColumnIndex("dt"));
					SimpleDateFormat output = 
		        			new SimpleDateFormat("E MMM dd, yyyy");	
					
					try 
					{
						java.util.Date date = output.parse(dt);
					}
					catch (Exception e)
					{
						
					}
					
					try {
						int bookId = cur.getInt( cur.getColumnIndex("book_id"));
						int chapterId = cur.getInt( cur.getColumnIndex("chapterId"));
						int verseId = cur.getInt(cur.getColumnIndex("verseId"));
	        		} catch(Exception e) {
	        			Log.d("StorageSQLContainer",  "getVerseBookmark "  + verseRef + " get other columns failed." + e.toString() );
	        		}
					
				}
				cur.close();
			}
			return bm;
		} catch (Exception e) { 
			Log.d("StorageSQLContainer",  "getVerseBookmark failed... " + e.toString() );

		}
		return null;
	}
	
	/**
	 * Counts every VerseTable row, not just one per verseRef.
	 */
	public long getVerseBookmarkCount() {
		if ( storageSQLHelper == null )
			initialize(context, null);
		
		return  storageSQLHelper.countVerseRows();
	}
}
