/*
 * Robolectric tests of StorageContainer's bookmark tables: adding, finding, counting and deleting
 * verse and chapter bookmarks. They also check that a version-1 file is upgraded to version 2 on
 * initialize.
 */
package app.bible;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageContainerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void keepsVerseAndChapterBookmarks() {
		StorageContainer storage = new StorageContainer();
		storage.initialize(context, "storage.db");
		VerseNote verse = new VerseNote();
		verse.bookId = 43;
		verse.chapterId = 3;
		verse.verseId = 16;
		verse.verseRef = "John 3:16";

		// An empty table gives null, not an empty list.
		assertNull(storage.getAllVerseBookmarks());
		assertTrue(storage.addVerseBookmark(verse));
		// Bookmarks are found by their verseRef text.
		assertEquals("John 3:16", storage.getVerseBookmark("John 3:16").verseRef);
		assertNull(storage.getVerseBookmark("John 3:17"));
		assertEquals(1, storage.getVerseBookmarkCount());
		VerseNote stored = storage.getAllVerseBookmarks().get(0);
		assertEquals(43, stored.bookId);
		assertEquals(16, stored.verseId);
		assertTrue(storage.deleteVerseBookmark("John 3:16"));
		assertNull(storage.getVerseBookmark("John 3:16"));
		assertEquals(0, storage.getVerseBookmarkCount());

		assertTrue(storage.addChapterBookmark("John 3:1", null));
		// a closed container opens its file again on the next call
		storage.close();
		assertEquals("John 3:1", storage.getChapterBookmark("John 3:1").verseRef);
		// Chapter and verse bookmarks are kept apart, so the same ref is not found as a verse
		// bookmark.
		assertNull(storage.getVerseBookmark("John 3:1"));
		assertTrue(storage.deleteChapterBookmark("John 3:1"));
		assertNull(storage.getChapterBookmark("John 3:1"));
	}

	@Test
	public void upgradesAVersionOneFile() {
		// The file is built by hand with the version-1 tables and one verse bookmark.
		File file = context.getDatabasePath("old.db");
		SQLiteDatabase old = TestDbs.create(file,
				"create table VerseTable (autoId integer primary key AUTOINCREMENT, theKey text, verseRef text,"
						+ " bookId integer, chapterId integer, verseId integer, color integer,"
						+ " dt datetime default current_timestamp)",
				"create table ChapterTable (theKey text, verseRef text, bookId integer, chapterId integer,"
						+ " verseId integer, dt datetime default current_timestamp)",
				"insert into VerseTable (verseRef, bookId, chapterId, verseId) values ('John 3:16', 43, 3, 16)");
		// Version 1 means initialize must upgrade the file; the test then expects version 2 with
		// the old bookmark still readable.
		old.setVersion(1);
		old.close();

		StorageContainer storage = new StorageContainer();
		storage.initialize(context, file.getPath());
		assertEquals("John 3:16", storage.getVerseBookmark("John 3:16").verseRef);

		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, db.getVersion());
		// Preparing a query on a missing column or table throws, so these two queries prove the
		// upgrade added VerseTable.testamentId and DevotionTable.
		Cursor c = db.rawQuery("SELECT testamentId FROM VerseTable", null);
		c.close();
		c = db.rawQuery("SELECT dayNumber FROM DevotionTable", null);
		c.close();
		db.close();
		storage.close();
	}
}
