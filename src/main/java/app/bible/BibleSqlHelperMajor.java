/*
 * Query helper for the single-Bible layout used when legacyFormat is set: verses live in a fixed
 * "verses" table and books in "books", both keyed by book_number. Each query opens the database
 * through getReadableDatabase and returns an unpositioned cursor that the caller moves and closes.
 * The verse table cannot be switched. Testaments are told apart by book number: below 461 for the
 * first, above 460 for the second.
 */
package app.bible;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BibleSqlHelperMajor extends BibleSqlHelper
{
	
	/**
	 * Replaces the base defaults so that the shared query shapes target this layout's table and
	 * column names.
	 */
	public BibleSqlHelperMajor (Context context,String fullPath)
    {
        super(context, fullPath);
		Log.d("BibleSqlHelperMjrImpl", " BibleSqlHelperMajorImpl constructor FullPathOfDB " + fullPath);
        verseTable = "verses";
        bookIdColumn = "book_number";
        bookTable = "books";
    }

    /**
     * Matches on book, chapter and verse, and getVerse reads only the first row returned.
     */
    @Override
    public Cursor queryVerse(int bookId, int chapterId, int verseId)
    {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM " + verseTable +
                        " WHERE " + bookIdColumn + "=? AND chapter=? AND verse=?",
                new String[]{ String.valueOf(bookId), String.valueOf(chapterId), String.valueOf(verseId) } );

        return c;
    }

    @Override
    public String getVerseTable()
    {
        return verseTable;
    }

    /**
     * Matches on book_number, the same column getBookById reads back in legacy format.
     */
    @Override
    public Cursor queryBookById(int id)
    {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + bookTable + " WHERE " + bookIdColumn + "=?";
		Log.d("BibleSqlHelperMjrImpl", "getBookById sql: " + sql );
        Cursor c = db.rawQuery( sql, new String[] { String.valueOf(id)} );

        return c;
    }

    /**
     * Reads every row of the named table. Any exception, such as a missing table, is logged and
     * turned into a null cursor, which getBibleList returns as a null list.
     */
    @Override
    public Cursor queryTable(String tableName)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        try
        {
            c = db.rawQuery("SELECT * FROM " + tableName, null);
        }
        catch (Exception e)
        {
            Log.d("BibleSqlHelperMjrImpl", "getListOfBibles() exception: " + e.toString());
            c = null;
        }

        return c;
    }

    /**
     * This layout's verse table stays "verses", so requested names are only logged.
     */
    @Override
    public void setVerseTable(String tableName)
    {
        Log.d("BibleSqlHelperMjrImpl", "setVerseTable ignoring verseTable for this implementation");
    }

    /**
     * Returns every verse row of the book, not one row per chapter; getChapters collapses them.
     */
    @Override
    public Cursor queryBook(int id)
    {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + verseTable +
                " WHERE " + bookIdColumn + "=?";
        Log.d("BibleSqlHelperMjrImpl", "getChapters bookId: " + id + " sql: " + sql);
        Cursor c = db.rawQuery( sql,
                new String[] { String.valueOf(id) });

        return c;
    }

    /**
     * This layout has no testament column, so the split is made on book_number: testament 1 reads
     * books below 461, and any other id reads books above 460.
     */
    @Override
    public Cursor queryTestament(int testamentId)
    {
        Log.d("BibleSqlHelperMjrImpl", "getBookNameByTestament ");
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM books WHERE book_number ";
        if(testamentId == 1)
        {
            sql += "< 461";
        }
        else
        {
            sql += "> 460";
        }

        Log.d("BibleSqlHelperMjrImpl", "getBookNameByTestament workaround testament id: " + testamentId
                + " sql: " + sql);
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    @Override
    public Cursor queryBookChapter(int bookId, int chapterId)
    {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + verseTable + " WHERE " + bookIdColumn +
                        "=? AND chapter=?",
                new String[] { String.valueOf(bookId), String.valueOf(chapterId) });

        return c;
    }

    /**
     * The database file already exists, so there is nothing to create or upgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        //not needed
        Log.d("BibleSqlHelperMjrImpl", "onCreate nothing to create for now, not implementing");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        //not needed
        Log.d("BibleSqlHelperMjrImpl", "onUpgrade nothing to upgrade for now, not implementing");
    }
}
