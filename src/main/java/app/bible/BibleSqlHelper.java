/*
 * Common base for both database helpers: it opens the file at the given full path as SQLite
 * version 1 and holds the table and column names their queries build on.
 */
package app.bible;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BibleSqlHelper extends SQLiteOpenHelper implements BookmarkDao
{
    protected String verseTable = "t_kjv";
    public String bookIdColumn = "book_id";
    public String bookTable = "book";

	public BibleSqlHelper(Context context, String fullPath)
	{
		super(context, fullPath, null, 1);
	}
}
