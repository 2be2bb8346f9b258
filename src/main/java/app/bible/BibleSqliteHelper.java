/*
 * Query helper for the multiple-Bible layout. Book rows live in a "book" table with id and
 * testament_reference_id columns, and verses are read from a table keyed by book_id that starts as
 * t_kjv and is switched by setVerseTable. Queries return unpositioned cursors that the caller
 * moves and closes. initializeDb tries this helper first and keeps it unless its probe query
 * fails.
 */
package app.bible;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BibleSqliteHelper extends BibleSqlHelper
{

    public BibleSqliteHelper (Context context, String fullPath)
    {
        super(context, fullPath);
    }

    @Override
    public Cursor queryVerse(int bookId, int chapterId, int verseId)
    {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM " + verseTable +
                        " WHERE " + bookIdColumn + "=? AND chapter=? AND verse=?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterId), String.valueOf(verseId)});

        return c;
    }

    @Override
    public String getVerseTable()
    {
        return verseTable;
    }

    /**
     * Looks up a book row by id. initializeDb() also uses this query as the format probe.
     */
    @Override
    public Cursor queryBookById(int id)
    {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM "+this.bookTable+" WHERE id=?",
                new String[]{ String.valueOf(id) });

        return c;
    }

    /**
     * Returns null instead of throwing when the table cannot be read, and getBibleList then
     * returns null.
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
            Log.d("BibleSqlLiteHelpe", "getListOfBibles() exception: " + e.toString());
            c = null;
        }

        return c;
    }

    /**
     * Later verse, book and chapter queries read the named table; the name is placed in the SQL
     * text as given.
     */
    @Override
    public void setVerseTable(String tableName)
    {
        verseTable = tableName;
    }

    /**
     * Returns every verse row of the book in the current verse table; getChapters groups them by
     * chapter.
     */
    @Override
    public Cursor queryBook(int id)
    {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM " + verseTable + " WHERE " + bookIdColumn +
                        "=?",
                new String[]{String.valueOf(id)});
        return c;
    }

    /**
     * Reads the fixed "book" table and matches testament_reference_id directly, unlike the
     * single-Bible helper's book-number split.
     */
    @Override
    public Cursor queryTestament(int testamentId)
    {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM book " +
                        "WHERE testament_reference_id=?",
                new String[] { String.valueOf(testamentId) });

        return c;
    }

    @Override
    public Cursor queryBookChapter(int bookId, int chapterId)
    {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM " + verseTable + " WHERE " + bookIdColumn + "=? AND chapter=?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterId)});

        return c;
    }

    /**
     * The database file already exists, so there is nothing to create or upgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        //not needed
        Log.d("BibleSqlLiteHelpe", "onCreate nothing to create for now, not implementing");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        //not needed
        Log.d("BibleSqlLiteHelpe", "onUpgrade nothing to upgrade for now, not implementing");
    }
}
