/*
 * Robolectric tests that write small SQLite files in the devotions and available-Bibles layouts
 * and read them back through DevotionalContainer and BibleDbManager. They also cover a devotions
 * file that does not exist.
 */
package app.bible;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DevotionalAndAvailableDbTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readsADayWithTheInfoDescriptionAsTitle() {
		File file = new File(context.getFilesDir(), "devotions.db");
		// Doubled single quotes are SQL escaping and come back as a single quote. The info row
		// named Description becomes the entry's title.
		TestDbs.create(file,
				"CREATE TABLE devotions (day INTEGER, devotion TEXT)",
				"INSERT INTO devotions VALUES (1, 'New year'), (2, 'Read <a href=''x''>John 3:16</a>')",
				"CREATE TABLE info (name TEXT, value TEXT)",
				"INSERT INTO info VALUES ('author', 'Someone'), ('Description', 'Daily Light')").close();

		DevotionalContainer devotionals = new DevotionalContainer(context, file.getPath());
		DevotionalEntry entry = devotionals.getDevotionalByDay(2);
		assertEquals("Daily Light", entry.title);
		assertEquals("Read <a href='x'>John 3:16</a>", entry.text);
		// A day with no row still gives an entry, with null text.
		assertNull(devotionals.getDevotionalByDay(400).text);
		// A file that is not there makes openDatabase fail and every lookup return null.
		DevotionalContainer missing = new DevotionalContainer(context, new File(context.getFilesDir(), "none.db").getPath());
		assertFalse(missing.openDatabase());
		assertNull(missing.getDevotionalByDay(2));
		assertNull(missing.getDevotionalInfo());
	}

	@Test
	public void listsTheAvailableBiblesAndTheDevotional() {
		File file = new File(context.getFilesDir(), "availabledb.db");
		// Only the second row is flagged yes, so getDefaultBible must return it.
		TestDbs.create(file,
				"CREATE TABLE bibles (name TEXT, abbreviation TEXT, language TEXT, version TEXT, code TEXT,"
						+ " path TEXT, fileName TEXT, format TEXT, defaultFlag TEXT)",
				"INSERT INTO bibles VALUES ('World English Bible','WEB','English','2000','t_web','web.db','web.zip','multiple','no'),"
						+ " ('King James Version','KJV','English','1769','t_kjv','kjv.db','kjv.zip','multiple','yes')",
				"CREATE TABLE devotionals (label TEXT, value TEXT)",
				"INSERT INTO devotionals VALUES ('devotions.db', 'devotions.zip')").close();

		BibleDbManager manager = new BibleDbManager(context, file.getPath());
		ArrayList<Bible> bibles = manager.getBibles();
		assertEquals(2, bibles.size());
		// The query has no ORDER BY; the test expects rows in insertion order.
		Bible web = bibles.get(0);
		assertEquals("t_web", web.code);
		assertEquals(web.code, web.table);
		assertEquals("WEB", web.title);
		assertEquals("web.zip", web.fileName);
		assertEquals("KJV", manager.getDefaultBible().abbreviation);
		// Only the first devotionals row is read.
		DevotionalRecord devotional = manager.getDevotional();
		assertEquals("devotions.db", devotional.label);
		assertEquals("devotions.zip", devotional.value);
		manager.close();
	}
}
