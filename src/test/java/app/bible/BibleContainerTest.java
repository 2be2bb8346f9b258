/*
 * Robolectric tests that build small SQLite files through TestDbs and read them through
 * BibleContainer, in both the multiple-Bible and the legacy schema. They check book and verse
 * lookups, reference parsing, the maps between the two book numberings, and switching the verse
 * table.
 */
package app.bible;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BibleContainerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * initializeDb must report success, and booksByTestament is filled for testaments 1 and 2
	 * before any test query runs.
	 */
	private BibleContainer open(File db) {
		BibleContainer container = new BibleContainer(context, db.getPath());
		assertTrue(container.initializeDb());
		container.booksByTestament.put(1, container.getBibleBooks(1));
		container.booksByTestament.put(2, container.getBibleBooks(2));
		return container;
	}

	/**
	 * Renders verses compactly for comparison: John 3:16 and 3:17 give "43 3:16;43 3:17;".
	 */
	private static String ids(ArrayList<VerseNote> verses) {
		StringBuilder s = new StringBuilder();
		for (VerseNote v : verses)
			s.append(v.bookId).append(' ').append(v.chapterId).append(':').append(v.verseId).append(';');
		return s.toString();
	}

	@Test
	public void readsTheMultipleBibleFormat() {
		BibleContainer bc = open(TestDbs.multipleBibleDb(new File(context.getFilesDir(), "kjv.db")));
		assertFalse(bc.legacyFormat);
		// getBibleBooks is keyed by book id, so Genesis sits under 1 here and under 10 in the
		// legacy file.
		assertEquals("Genesis", bc.getBibleBooks(1).get(1).name);
		assertEquals(2, bc.getBibleBooks(2).size());
		Book john = bc.getBookById(43);
		assertEquals(2, john.testamentId);
		assertEquals(2, bc.getChapterCount(bc.getBookById(1)));
		assertEquals(3, bc.getVerses(1, 1).size());
		assertEquals(3, bc.getVerseCount(1, 1));
		assertEquals("For God so loved the world.", bc.getVerse(43, 3, 16).getDisplayText());
		assertEquals("43 3:16;43 3:17;", ids(bc.getVersesFromRef("John 3:16-17")));
		// A reference without an end verse runs to the end of the chapter, so 3:16 gives verses
		// 16, 17 and 18.
		assertEquals("43 3:16;43 3:17;43 3:18;", ids(bc.getVersesFromRef("John 3:16")));
		// "1 John" must resolve to book 62, not to John.
		assertEquals("62 1:1;", ids(bc.getVersesFromRef("1 John 1:1")));
		// A book that is absent from the file gives null.
		assertNull(bc.getVersesFromRef("Exodus 1:1"));
		assertEquals("1 John", bc.getBookFromRef("1 John 1:1").name);
		assertEquals(3, bc.getChapterFromRef("John 3:16"));
		// The short name "Gen" still resolves, giving chapter 2.
		assertEquals(2, bc.getChapterFromRef("Gen 2:1"));
		// the legacy number of Genesis maps to its id here
		assertEquals(Integer.valueOf(1), bc.oldTestamentIdMap.get(10));
		assertEquals(Integer.valueOf(43), bc.newTestamentIdMap.get(500));
	}

	@Test
	public void listsItsBiblesAndSwitchesTheVerseTable() {
		BibleContainer bc = open(TestDbs.multipleBibleDb(new File(context.getFilesDir(), "kjv.db")));
		ArrayList<Bible> bibles = bc.getBibleList();
		assertEquals(2, bibles.size());
		assertEquals("t_web", bibles.get(1).table);
		assertEquals("WEB", bibles.get(1).abbreviation);

		// setBible switches the verse table and saves the Bible as the "bibleLine" preference,
		// which HomeActivity reads back.
		bc.setBible(bibles.get(1));
		assertEquals("t_web", bc.getVerseTable());
		assertSame(bibles.get(1), bc.getCurrentBible());
		assertEquals(1, bc.getVerses(43, 3).size());
		// Only the prefix is fixed; the rest holds the path value.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("bibleLine", "")
				.startsWith("t_web~WEB~english~World English Bible~biblePath="));
	}

	@Test
	public void readsTheLegacyFormat() {
		BibleContainer bc = open(TestDbs.legacyDb(new File(context.getFilesDir(), "legacy.db")));
		assertTrue(bc.legacyFormat);
		assertEquals("Genesis", bc.getBibleBooks(1).get(10).name);
		assertEquals(1, bc.getBibleBooks(1).size());
		assertEquals(2, bc.getBookById(500).testamentId);
		assertEquals("500 3:16;500 3:17;", ids(bc.getVersesFromRef("John 3:16-17")));
		// the verse table stays "verses" whatever is asked
		bc.setVerseTable("t_web");
		assertEquals("verses", bc.getVerseTable());
		assertEquals(Integer.valueOf(500), bc.newTestamentIdMap.get(43));
		// A legacy file has no list of versions, so getBibleList returns null.
		assertNull(bc.getBibleList());
	}
}
