/*
 * Builds throwaway SQLite files for the data-layer tests from plain SQL statements. create runs
 * the statements on a fresh file. The two builders use it to lay out the multiple-Bible and the
 * legacy schema with a few known verses.
 */
package app.bible;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** Small SQLite files in each format the data layer reads. */
public class TestDbs {

	public static SQLiteDatabase create(File file, String... sql) {
		// Deleting the file first means every call starts empty, even when a test reuses a name.
		file.getParentFile().mkdirs();
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String s : sql)
			db.execSQL(s);
		// The db is returned open; callers close it, or set its version first as the upgrade test
		// does.
		return db;
	}

	/** Multiple-Bible schema: Genesis 1-2, John 3 and 1 John 1 in t_kjv; John 3:16 in t_web. */
	public static File multipleBibleDb(File file) {
		// The table column is quoted with backticks because table is an SQL keyword. t_kjv holds
		// three verses of John 3 and t_web only 3:16, so switching tables changes the counts.
		create(file,
				"CREATE TABLE book (id INTEGER, name TEXT, testament_reference_id INTEGER)",
				"INSERT INTO book VALUES (1,'Genesis',1), (43,'John',2), (62,'1 John',2)",
				"CREATE TABLE bible_version_key (id INTEGER, `table` TEXT, abbreviation TEXT, language TEXT, version TEXT)",
				"INSERT INTO bible_version_key VALUES (1,'t_kjv','KJV','english','King James Version'),"
						+ " (2,'t_web','WEB','english','World English Bible')",
				"CREATE TABLE t_kjv (id INTEGER, book_id INTEGER, chapter INTEGER, verse INTEGER, text TEXT)",
				"INSERT INTO t_kjv VALUES (1,1,1,1,'In the beginning God created the heaven and the earth.'),"
						+ " (2,1,1,2,'And the earth was without form, and void.'),"
						+ " (3,1,1,3,'And God said, Let there be light: and there was light.'),"
						+ " (4,1,2,1,'Thus the heavens and the earth were finished.'),"
						+ " (5,43,3,16,'For God so loved the world.'),"
						+ " (6,43,3,17,'For God sent not his Son into the world to condemn the world.'),"
						+ " (7,43,3,18,'He that believeth on him is not condemned.'),"
						+ " (8,62,1,1,'That which was from the beginning.')",
				"CREATE TABLE t_web (id INTEGER, book_id INTEGER, chapter INTEGER, verse INTEGER, text TEXT)",
				"INSERT INTO t_web VALUES (1,43,3,16,'For God so loved the world, that he gave his one and only Son.')")
				.close();
		return file;
	}

	/** Legacy schema: Genesis (10) 1:1 and John (500) 3:16-17. */
	public static File legacyDb(File file) {
		// Book numbers 10 and 500 differ from the ids 1 and 43 of the other schema, which
		// exercises the id maps between the two.
		create(file,
				"CREATE TABLE books (book_number INTEGER, long_name TEXT)",
				"INSERT INTO books VALUES (10,'Genesis'), (500,'John')",
				"CREATE TABLE verses (book_number INTEGER, chapter INTEGER, verse INTEGER, text TEXT)",
				"INSERT INTO verses VALUES (10,1,1,'In the beginning God created the heaven and the earth.'),"
						+ " (500,3,16,'For God so loved the world.'),"
						+ " (500,3,17,'For God sent not his Son into the world.')")
				.close();
		return file;
	}
}
