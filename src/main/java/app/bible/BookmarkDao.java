package app.bible;

import android.database.Cursor;

/**
 * Queries of a Bible database: a whole table, or verses and books by book, chapter, verse or testament.
 */
public interface BookmarkDao {

	Cursor queryTable(String tableName);
	void setVerseTable(String tableName);
	String getVerseTable();
	Cursor queryBook (int aBook);
	Cursor queryBookById(int aBook);
	Cursor queryBookChapter(int aBook, int aChapter);
	Cursor queryVerse(int aBook, int aChapter, int theVerse);
	Cursor queryTestament(int aTestament);

}
