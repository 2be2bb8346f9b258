package app.bible;

import android.database.Cursor;

/**
 * Lookups of stored bookmarks by reference, or by book, chapter, verse or testament.
 */
public interface BookmarkDao {

	Cursor queryByRef(String url);
	void deleteByRef(String url);
	String getDevotionalDbName();
	Cursor queryBook (int aBook);
	Cursor queryChapter(int aBook);
	Cursor queryBookChapter(int aBook, int aChapter);
	Cursor queryVerse(int aBook, int aChapter, int theVerse);
	Cursor queryTestament(int aTestament);

}
