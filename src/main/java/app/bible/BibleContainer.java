/*
 * Resolves Bible text from a SQLite file. initializeDb picks a query helper by probing for the
 * multiple-Bible layout and falling back to the single-Bible one, which sets legacyFormat; that
 * flag then decides the column names every later read uses. Most data methods call initializeDb
 * when no helper is held, then turn helper cursors into Book, Chapter and VerseNote objects and
 * close the cursors. Text references such as "1 John 3:16-18" are split into a book name, a
 * chapter and a verse range. The book name is matched against the books callers have put into
 * booksByTestament. close() drops the helper, so the next read reopens the file.
 */
package app.bible;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/* Loads books, chapters and verses from a Bible SQLite database, picking the
 * BibleSqlHelper implementation that matches the database format.
 */
public class BibleContainer 
{	
    /**
     * Last Bible passed to setBible; null until then.
     */
    private Bible currentBible = null;
    public String dbPath = null;
    /**
     * Null until initializeDb picks an implementation, and again after close(); most readers call
     * initializeDb when this is null and dbPath is set.
     */
    private BibleSqlHelper helper = null;
    /**
     * Set true by initializeDb when the multiple-Bible probe fails; if it is already true,
     * initializeDb skips the probe. It selects the column names (book_number/long_name or
     * id/name), the 461 testament split in getBookById and the key direction of both id maps.
     */
    public boolean legacyFormat = false;
    /**
     * Maps testament id to a map of book id to Book; it is created empty and nothing here fills
     * it, so callers must add books, for instance from getBibleBooks, before getBookFromName can
     * find any.
     */
    public HashMap<Integer, HashMap<Integer,Book>> booksByTestament;
    /**
     * Both maps are read from assets by initializeDb; each is null before that, or when its asset
     * cannot be opened.
     */
    public HashMap<Integer, Integer> oldTestamentIdMap = null;
    public HashMap<Integer, Integer> newTestamentIdMap = null;
    
    private Context context = null;
	
    /**
     * Only stores the path; the database is opened lazily by initializeDb on the first read.
     */
    public BibleContainer(Context c, String fullPathDbFileName) 
    {
    	context = c;
        dbPath = fullPathDbFileName;
        booksByTestament = new HashMap<Integer, HashMap<Integer, Book>>();
    }

    /**
     * Case-insensitive match of a stored name against typed text: equal, a prefix such as "gen"
     * for "Genesis", or a prefix of the stored name with every copy of its second character
     * removed. For "1 John" the second character is a space, so "1john" matches "1John". Stored
     * names need at least two characters, because charAt(1) is read whenever the first two tests
     * fail.
     */
    private boolean matchesBookName(String booknamefromDb, String str) 
    {
        if(booknamefromDb.equalsIgnoreCase(str)) 
        {
            return true;
        }
        if(booknamefromDb.toLowerCase().startsWith(str.toLowerCase())) 
		{
            return true;
        }
        String bknmTmp = booknamefromDb.replace(String.valueOf(booknamefromDb.charAt(1)), ""); //drop every occurrence of the second character before comparing
        if(bknmTmp.toLowerCase().startsWith(str.toLowerCase())) 
		{
            return true;
        }
        return false;
    }
    /**
     * Reads asset lines of the form "a=b" into newTestamentIdMap; lines without "=" are skipped.
     * The previous map is dropped first, so an asset that cannot be opened leaves the field null.
     * A line whose parts are not integers ends the load, keeping the entries read so far.
     */
    private void loadNewTestamentIdMap()
    {
		if(newTestamentIdMap != null)
		{
			newTestamentIdMap.clear();
			newTestamentIdMap = null;
		}
    	//reload the map from the assets
		InputStream in = null;
		try 
		{
			in = context.getAssets().open("bookid_map_ntestament.txt");
			
			BufferedReader buffreader = new BufferedReader(new InputStreamReader(in));
			String map = buffreader.readLine();
			newTestamentIdMap = new HashMap<Integer, Integer>();
			Log.d("BibleContainer", "loadBookIdNewTestmantMap() loading map");

			while ( map != null)
			{
				String[] pair = map.split("=");
				if (pair.length > 1) {
					// In legacy format the right-hand number becomes the key, so a line "1=10"
					// stores 10 -> 1 instead of 1 -> 10.
					if (legacyFormat)
						newTestamentIdMap.put(Integer.parseInt(pair[1].trim()),Integer.parseInt(pair[0].trim()));
					else
						newTestamentIdMap.put(Integer.parseInt(pair[0].trim()),Integer.parseInt(pair[1].trim()));
				}
				map = buffreader.readLine();
			}
			in.close();
			buffreader.close();
			Log.d("BibleContainer", "New Testament BookID maps loaded.");
			Log.d("BibleContainer", "nTBookIdMap size: " + newTestamentIdMap.size());
		}
		catch (Exception e) 
		{
			Log.d("BibleContainer", "loadBookIdNewTestmantMap() failed " + e.toString());
		}
    }
    /**
     * Same steps as loadNewTestamentIdMap, for the old testament asset and oldTestamentIdMap.
     */
    private void loadOldTestamentIdMap()
    {
    	
		if(oldTestamentIdMap != null)
		{
			oldTestamentIdMap.clear();
			oldTestamentIdMap = null;
		}
    	//reload the map from the assets
		InputStream in = null;
		try 
		{
			in = context.getAssets().open("bookid_map_otestament.txt");
			
			BufferedReader buffreader = new BufferedReader(new InputStreamReader(in));
			String map = buffreader.readLine();
			oldTestamentIdMap = new HashMap<Integer,  Integer>();
			Log.d("BibleContainer", "loadBookIdOldTestamentMap() loading map");

			while ( map != null)
			{
				String[] pair = map.split("=");
				if (pair.length > 1) {
					if (legacyFormat)
						oldTestamentIdMap.put(Integer.parseInt(pair[1].trim()),Integer.parseInt(pair[0].trim()));
					else
						oldTestamentIdMap.put(Integer.parseInt(pair[0].trim()),Integer.parseInt(pair[1].trim()));

				}
				map = buffreader.readLine();
			}
			
			in.close();
			buffreader.close();
			Log.d("BibleContainer", "BookID maps loaded.");
			Log.d("BibleContainer", "oldTBookIdMap size: " + oldTestamentIdMap.size());
		}
		catch (Exception e) 
		{
			Log.d("BibleContainer", "loadBookIdOldTestamentMap() failed " + e.toString());
		}
    }
    	
    /**
     * legacyFormat is kept, so if the probe had failed before, a later lazy reopen goes straight
     * to the single-Bible helper.
     */
    public void close()
    {
        if (helper != null)
        {
            helper.close();
            helper = null;
        }
        
    }  
    
    public Bible getCurrentBible()
    {
    	return currentBible;
    }
    /**
     * Builds book id -> Book for one testament from helper.queryTestament, and every Book gets the
     * requested testamentId. Returns null when the cursor is null; a later row with the same book
     * id replaces an earlier one.
     */
    public HashMap<Integer,Book> getBibleBooks(int testamentId)
    {
    	HashMap<Integer,Book> books = null;
    	if (helper != null || dbPath == null || !initializeDb())
    	{
    		Log.d("BibleContainer", "Bible DB is not initialized the next code will fail.");
    	}

    	Log.d("BibleContainer", "getBibleBooks testament_id " + testamentId + " started ");
        Cursor c = helper.queryTestament(testamentId); 
        if (c != null)
        {
            // Cursors start before the first row. On an empty result isAfterLast is already true,
            // so the loop does not run and an empty map is returned.
            c.moveToFirst();
            
            Book book = null;
            Log.d("BibleContainer", "Record Set as " + c.getCount() + " records");
         
            books = new HashMap<Integer,Book>();
            
            Log.d("BibleContainer", "To help prevent Indexing problem based 0, adding first book twice.");
            while (!c.isAfterLast())
            {
                book = new Book();
    		    if (legacyFormat)
				{
					book.bookId = c.getInt(c.getColumnIndex("book_number"));
					book.name = c.getString(c.getColumnIndex("long_name"));
				}
				else
				{
					book.bookId = c.getInt(c.getColumnIndex("id"));
					book.name = c.getString(c.getColumnIndex("name"));
				}
                book.testamentId = testamentId;
                books.put(book.bookId, book);
                c.moveToNext();
            }
            Log.d("BibleContainer", "Books size: " + books.size());
            c.close();
        }
        else
            Log.d("BibleContainer", " getBibleBooks cursor is null....");
        
        return books;
    }
    
    /**
     * Lists the versions in the bible_version_key table, one Bible per row with table,
     * abbreviation, language and version set; path and format are left unset. Returns null when
     * queryTable fails, since both helpers turn a query exception into a null cursor.
     */
    public ArrayList<Bible> getBibleList()
    {
        ArrayList<Bible> lst = null;
        Bible bible = null;
        Cursor c = null;
    	if (helper == null && dbPath != null)
    	{
    		initializeDb();
    	}
          c = helper.queryTable("bible_version_key");
          if (c != null)
          {
                lst = new ArrayList<Bible>();
                c.moveToFirst();
                while (!c.isAfterLast())
                {

					bible = new Bible();

                    c.getInt(c.getColumnIndex("id"));
                    bible.table = c.getString(c.getColumnIndex("table"));
                    bible.abbreviation = c.getString(c.getColumnIndex("abbreviation"));
                    bible.language = c.getString(c.getColumnIndex("language"));
                    bible.version = c.getString(c.getColumnIndex("version"));

                    lst.add(bible);
                    c.moveToNext();
                    Log.d("BibleContainer", "getBibleList() bible: " + bible.version);
                }
                // Done looping through all Bibles
                Log.d("BibleContainer", "getBibleList() Bibles size: " + lst.size());
                c.close();
          }
    	return lst;
    }    
    /**
     * Returns null when the id has no row, because reading a column from an empty cursor throws
     * and the catch closes the cursor and turns that into null. A null id, one that no book id map
     * holds, finds no book either.
     */
    public Book getBookById(Integer bi)
    {
    	Cursor c = null;
    	
    	if (helper == null && dbPath != null)
    	{
    		initializeDb();
    	}
    	Log.d("BibleContainer", "getBookById " + bi);
    	
        Book b = null;
        
        try
        {
        	c = bi == null ? null : helper.queryBookById(bi); 
            if (c != null)
            {
                c.moveToFirst();
                
                b = new Book();
				if (legacyFormat)
				{
					b.bookId = c.getInt(c.getColumnIndex("book_number"));
					b.name = c.getString(c.getColumnIndex("long_name"));

					// Legacy book rows carry no testament column, so book numbers below 461 count
					// as testament 1, the same split queryTestament uses in the single-Bible
					// helper.
					if (b.bookId < 461)
						b.testamentId = 1;
					else
						b.testamentId = 2;

				}
				else
				{
					b.bookId = c.getInt(c.getColumnIndex("id"));
					b.name = c.getString(c.getColumnIndex("name"));
					b.testamentId = c.getInt(c.getColumnIndex("testament_reference_id"));
				}
                c.close();
            }
            
        	Log.d("BibleContainer", "getBookById found book");

        }
        catch (Exception e)
        {
        	if (c != null)
        		c.close();
        	Log.d("BibleContainer", "getBookById failed " + e.toString());
         	Log.d("BibleContainer", "getBookById Book was not found returning Null");
         	b = null;
        }
        
        return b;
    }

    /**
     * Linear search over every book in booksByTestament using matchesBookName, returning the first
     * match or null. Both maps are HashMaps, so when a short prefix such as "J" matches several
     * names, which book wins depends on iteration order.
     */
    public Book getBookFromName(String str)
    {	
    	Log.d("BibleContainer", "getBookIdFromName searching for " + str);
    	
    	Book b = null;
		
		for (int iTestament : booksByTestament.keySet())
		{
			HashMap<Integer,Book> hmBooks = booksByTestament.get(iTestament);
			for (int id: hmBooks.keySet())
			{
				Book eachBook = hmBooks.get(id);
				if(matchesBookName(eachBook.getName(), str)) 
				{
					Log.d("BibleContainer", "getBookFromName found " + str + " bookName: " + eachBook.getName());
					return eachBook;
	            }
			}
		}
        
        return b;
    }

    /**
     * A leading number is kept with the following word ("1 John 3:16" gives "1 John"); otherwise
     * only the first word is used ("John 3:16" gives "John"). A one-word reference, or a name part
     * of a single character, returns null without searching.
     */
    public Book getBookFromRef(String strBookRef)
    {
        strBookRef = strBookRef.trim();

        String[] words = strBookRef.split(" ");
        StringBuffer strBkName = new StringBuffer();
        if(words.length > 1) 
		{
			String word = words[0];
			int idx = -1;
			if((idx = parseIntSafe(word)) > -1)
            {
                strBkName.append(String.valueOf(idx)).append(" ");
                strBkName.append(words[1]);
            }
            else
                strBkName.append(words[0]);
        }

        Book bk = null;
        if(strBkName.length() > 1) 
		{
            Log.d("BibleContainer", "getBookFromRef Got book name " + strBkName.toString());
            bk = getBookFromName(strBkName.toString());
        }
        return bk;
    }
    /**
     * Counts distinct chapters through getChapters, so it reads every verse row of the book;
     * returns 0 when no cursor was returned.
     */
    public int getChapterCount(Book bk)
     {
        ArrayList<Chapter> chapters = getChapters(bk);
     
        if(chapters != null) 
        {
         return chapters.size();
        }
        return 0;
    }
    /**
     * The chapter is read between the end of the book's name in the reference and the first ":" or
     * ".". For "John 3:16": bkNameLen 4, idx 6, substring(5, 6) is "3". Returns -1 when no
     * positive chapter is found.
     */
    public int getChapterFromRef(String strBookRef)
    {
        strBookRef = strBookRef.trim();
        Log.d("BibleContainer", "getChapterFromRef Now let search for Chapter from " + strBookRef);

        int bkNameLen = 0;
        int idx = -1;
        Book bk = getBookFromRef(strBookRef);
        
        int chapterId = -1;
        idx = strBookRef.indexOf(":");

        // "." is used when there is no ":" or it sits at position 0, so "John 3.16" also finds the
        // separator at index 6.
        if(idx < 1) 
		{
            idx = strBookRef.indexOf(".");
        }
        // The name ends at the last space before the ":" or ".", so an abbreviated name such as
        // "Gen" works as well as the stored one.
        if(bk != null) 
        {
            bkNameLen = strBookRef.lastIndexOf(" ", idx);
        }
        Log.d("BibleContainer", "getChapterIdFromRef idx:"+idx+" bkNameLen:"+bkNameLen);
        
        // With no separator idx is -1 and -1 is returned. When no book matched, bkNameLen stays 0
        // and the chapter text is read from position 1.
        if((idx > bkNameLen) && (idx < strBookRef.length())) 
        {
            int chpId = parseIntSafe(strBookRef.substring(bkNameLen+1, idx));
            if(chpId > 0) 
            {
                chapterId = chpId;
                Log.d("BibleContainer", "getChapterFromRef got chapterId: " + chapterId);
                return chapterId;
            }
        }
        return chapterId;
    }
    /**
     * Derives chapters from every verse row of the book, starting a new Chapter whenever the
     * chapter column differs from the previous row; rows 1,1,2,2,2 give chapters 1 and 2. The
     * query has no ORDER BY, so this relies on the rows arriving grouped by chapter. Returns null
     * when the cursor is null, and book must not be null.
     */
    public ArrayList<Chapter> getChapters(Book book)
    {
        ArrayList<Chapter> chapters = null;
        
    	if (helper == null && dbPath != null)
    	{
    		initializeDb();
    	}
        
    	Cursor cChapters = helper.queryBook(book.bookId); 
        
    	if (cChapters != null)
        {
            cChapters.moveToFirst();
            int count = cChapters.getCount();
            Log.d("BibleContainer", "Chapter Cursor count: " + count);
            // The capacity is the verse-row count, an upper bound on the number of chapters.
            chapters = new ArrayList<Chapter>(count);
            Chapter c = null;
            int nChapter = -1;
            while (!cChapters.isAfterLast()) 
            {
            	int iChapter = cChapters.getInt(cChapters.getColumnIndex("chapter"));
            	if (iChapter != nChapter)
            	{
	            	c = new Chapter();
	            	c.chapterId = iChapter;
	            	c.book = book;
	                chapters.add(c);
	            	nChapter = iChapter;
            	}
                cChapters.moveToNext();
            }
            cChapters.close();
        }
        return chapters;
    }
    /**
     * Returns -1 when the trimmed text is not an integer, so callers test > -1 or > 0, and a real
     * "-1" looks the same as a failure. A null argument is not caught.
     */
    public int parseIntSafe(String number)
    {
        int idx = -1;
        try
        {
            idx = Integer.parseInt(number.trim());
        }
        catch(NumberFormatException ex)
        {
        }
        return idx;
    }
    
    /**
     * A chapter below 1 is read as chapter 1, and the returned VerseNote records the corrected
     * chapter.
     */
    public VerseNote getVerse (int BookId, int ChapterId, int VerseId)
    {
    	if (helper == null && dbPath != null)
    	{
    		initializeDb();
    	}
    	Log.d("BibleContainer", "getSpecificVerse bookid:" + BookId + " chapterid: " + ChapterId + " verseId: " + VerseId);
    	int chapterID = ChapterId;
    	if (chapterID < 1)
    		chapterID = 1;
		VerseNote verse=null;
    	// A verse that does not exist gives null.
    	Cursor c = helper.queryVerse(BookId, chapterID, VerseId);
		
		if (c != null)
		{
			if (c.moveToFirst())
			{
				verse = new VerseNote();
				verse.bookId = BookId;
				verse.chapterId = chapterID;
				verse.verseId = c.getInt(c.getColumnIndex("verse"));
				verse.setRawText(c.getString(c.getColumnIndex("text")));
			}
            c.close();
		}			
		return verse;
    }
    
    /**
     * Return the total number of verses in given bookId and chapterId
     * @param BookId
     * @param ChapterId
     * @return the total number of verse, default = 0 (zero)
     */
    public int getVerseCount(int BookId, int ChapterId)
    {
    	if (helper == null && dbPath != null)
    	{
    		initializeDb();
    	}
    	int chapterID = ChapterId;
    	// Chapter 0 or below counts chapter 1, as in getVerse.
    	if (chapterID < 1)
    		chapterID = 1;
		int total=0;

    	Cursor c = helper.queryBookChapter(BookId,  chapterID);
		
		if (c != null)
		{
			c.moveToFirst();
			total = c.getCount();
            c.close();
		}			
		return total;
    }
	/**
	 * Null while no helper is open, that is before initializeDb or after close().
	 */
	public String getVerseTable()
	{
		if (helper != null)
			return helper.getVerseTable();
		else
			return null;
	}
    /**
     * Returns the chapter's verse rows in cursor order, or null when the cursor is null. Unlike
     * getVerse, chapterId is passed through unchanged.
     */
    public ArrayList<VerseNote> getVerses(int bookId, int chapterId)
    {
    	if (helper == null && dbPath != null)
    	{
    		initializeDb();
    	}
    	
		ArrayList<VerseNote> verses = null;
		VerseNote verse;
		Cursor c = helper.queryBookChapter(bookId, chapterId);

		if (c != null)
		{
			verses = new ArrayList<VerseNote>();
			c.moveToFirst();
			while (!c.isAfterLast()) {

				verse = new VerseNote();
				verse.bookId = bookId;
				verse.chapterId = chapterId;
				verse.verseId = c.getInt(c.getColumnIndex("verse"));
				verse.setRawText(c.getString(c.getColumnIndex("text")));
				verses.add(verse);
				c.moveToNext();
			}
			c.close();
		}
		return verses;
    }
    
    /**
     * Turns "book chapter:verse" or "book chapter:from-to" (":" or ".") into verses of one
     * chapter. The book name is taken as in getBookFromRef, the chapter lies between that name and
     * the separator, and the verse part follows the separator. Returns null when the book is not
     * in booksByTestament or the chapter has no rows.
     */
    public ArrayList<VerseNote> getVersesFromRef(String strBookRef)
    {
        Log.d("BibleContainer", "getVersesFromStringRef attempt to convert " + strBookRef);
        strBookRef = strBookRef.trim();

        String[] words = strBookRef.split(" ");
        StringBuffer strBkName = new StringBuffer();

        int idx = -1;
        if (words.length > 1)
        {
            String word = words[0];
            if ((idx = parseIntSafe(word)) > -1)
            {
                strBkName.append(String.valueOf(idx)).append(" ");
                strBkName.append(words[1]);
            } else
                strBkName.append(words[0]);
        }

        Log.d("BibleContainer", "getVersesFromStringRef Got book name " + strBkName.toString());
        Book bk = getBookFromName(strBkName.toString());
        if (bk == null)
        {
            Log.d("BibleContainer", "getVersesFromStringRef Invalid search term. Bookname does not exist.... or");
            return null;
        }
        Log.d("BibleContainer", "getVersesFromStringRef OK got book " + bk.bookId);

        int chapterId = 1;
        idx = strBookRef.indexOf(":");
        if (idx < 1)
            idx = strBookRef.indexOf(".");
        if ((idx > 1) && (idx < strBookRef.length()))
        {
            // Starts right after the extracted name, so "John 3:16" reads " 3" and parseIntSafe's
            // trim gives 3. A missing or non-positive chapter stays 1.
            int chpId = parseIntSafe(strBookRef.substring(strBkName.length(), idx));
            if (chpId > 0)
                chapterId = chpId;
        }
        Log.d("BibleContainer", "getVersesFromStringRef reference so far: " + bk.getName() + " " + chapterId);
        Log.d("BibleContainer", "getVersesFromStringRef Now attempting to get verse ref");

        int fromVerseId = -1;
        int toVerseId = -1;
        // Without any separator the chapter stays 1 and the range starts at verse 1, so "John 3"
        // reads chapter 1.
        if (idx > 0)
        {
            String tmpVId = strBookRef.substring(idx + 1);
            Log.d("BibleContainer", "getVersesFromStringRef got tmp verse id: " + tmpVId);

            // A dash at position 1 or later splits the range: "16-18" gives from 16 and to 18.
            // Otherwise the whole part is the start verse and toVerseId stays -1.
            idx = tmpVId.indexOf("-");
            if (idx >= 1)
            {
                String tmpStrVId = tmpVId.substring(0, idx);
                Log.d("BibleContainer", "getVersesFromStringRef v1 " + tmpStrVId);
                fromVerseId = parseIntSafe(tmpStrVId);
                toVerseId = parseIntSafe(tmpVId.substring(idx + 1));
            }
            else
            {
                fromVerseId = parseIntSafe(tmpVId);
            }
        }
        else
            fromVerseId = 1;

        if (toVerseId == -1)
            Log.d("BibleContainer", "getVersesFromStringRef reference so far: " + bk.getName() + " " + chapterId + ":" + fromVerseId);
        else
            Log.d("BibleContainer", "getVersesFromStringRef reference so far: " + bk.getName() + " " + chapterId + ":" + fromVerseId + "-" + toVerseId);

        ArrayList<VerseNote> verses = getVerses(bk.bookId, chapterId);
        ArrayList<VerseNote> result = null;
        if(verses == null || verses.size() < 1)
            return result;

        result = new ArrayList<VerseNote>();
        // Without a parsed end verse the whole chapter is returned, including verses before
        // fromVerseId, so "John 3:16" yields all of chapter 3.
        if(toVerseId <= 0) 
        {
            return verses;
        };

        // Verses at or after fromVerseId are collected, and the loop stops past toVerseId only
        // when toVerseId > fromVerseId. "3:16-18" gives 16, 17, 18, while "3:18-16" keeps every
        // verse from 18 on.
        for(VerseNote verse: verses)
        {
            if((toVerseId > fromVerseId) && (verse.verseId > toVerseId)) 
            {
                Log.d("BibleContainer", "getVersesFromStringRef verse.id " + verse.verseId + " toVerseId: " + toVerseId);
                break;
            }
            if(verse.verseId >= fromVerseId) 
            {
                Log.d("BibleContainer", "getVersesFromStringRef adding " + verse.verseId);
                result.add(verse);
            }
        }
        Log.d("BibleContainer", "getVersesFromStringRef number of Verses found: " + result.size());
        verses.clear();
        verses = null;
        return result;
    }
    
    /* Opens the database with the multiple Bible helper, falling back to the major format helper when its book table test fails */
    public boolean initializeDb()
    {

    	String sErr = null;
    	
    	if (dbPath != null)
    	{
   			// A missing file leaves helper, legacyFormat and the id maps unchanged, and the method
   			// returns false.
   			if(new File(dbPath).exists())
   			{
   				if (!legacyFormat)
   				{
   		            helper = new BibleSqliteHelper(context, dbPath);
                    //need a quick status on database format
                    Cursor c = null;
                    try
                    {
                        Log.d("BibleContainer", "initializeDb() testing tables to make sure I am using the right helper.");
                        // Book 1 is looked up through the multiple-Bible query, which reads the
                        // "book" table by its "id" column rather than the "books" table the
                        // single-Bible helper uses.
                        c=helper.queryBookById(1);

                        if (c != null)
                        {
                            c.moveToFirst();
                            int nId = c.getInt(c.getColumnIndex("id"));
                            c.close();

                            Log.d("BibleContainer", "Multiple Bible Format selected....");
                            legacyFormat = false;
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d("BibleContainer", "initializeDb() test failed " + e.toString());
                    }

                    // The fallback depends only on c staying null, which happens when the query
                    // throws or returns null. If the query runs but reading the id column throws,
                    // c is already set and the multiple-Bible helper is kept.
                    if(c == null)
                    {
                        Log.d("BibleContainer", "initializeDb() test failed, falling back to BibleSqlHelperMajorImpl");
                        helper.close();
                        helper = new BibleSqlHelperMajor(context, dbPath);
                        legacyFormat = true;
                    }
   				}
   				else
   				{
                    helper = new BibleSqlHelperMajor(context, dbPath);
                    Log.d("BibleContainer", "Single Bible Format selected....");
   				}
   					
   				// The maps load only after the format is settled, because legacyFormat decides
   				// their key direction. True is returned whenever the file exists, whichever helper
   				// was chosen.
   				loadOldTestamentIdMap();
   				loadNewTestamentIdMap();
				return true;
   			}
   			else
   				sErr = "Sorry db file " + dbPath + " does not exists";
    	}
    	else
			sErr = "Sorry  fileName var is null";
    	Log.d("BibleContainer", sErr);
		return false;

    }
	/**
	 * Makes bible current. When its table differs from the helper's verse table, it switches the
	 * helper and saves the choice under "bibleLine" as
	 * table~abbreviation~language~version~biblePath=path, appending ~format=format only when
	 * format is set. A null bible is ignored, and a bible with a null table only becomes current.
	 * A helper must be open, because getVerseTable() is compared with equals.
	 */
	public void setBible(Bible bible)
	{
		if (bible == null)
			return;

		currentBible = bible;
		if (bible.table != null && !getVerseTable().equals(currentBible.table)) 
		{
			setVerseTable(currentBible.table);
			
			//need to update settings/preferences to reflect last selected Bible version
			Log.d("BibleContainer", "setBible table is changed to " + currentBible.table);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("bibleLine", bible.table +"~"+bible.abbreviation +"~"+bible.language +"~"+bible.version +"~"+"biblePath="+bible.path + (bible.format != null ? "~format="+bible.format : ""));
			// commit() writes the preference synchronously before returning.
			editor.commit();
		}
	}
    /**
     * Null names are ignored; the single-Bible helper only logs the request.
     */
    public void setVerseTable(String str)
    {
    	if (str != null)
    		helper.setVerseTable(str);
    }
    
}
