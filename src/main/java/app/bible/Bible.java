/*
 * Plain data holder for one Bible version; being Serializable lets an instance travel inside an
 * Intent extra.
 */
package app.bible;

import java.io.Serializable;

/**
 * One Bible version, as listed in the available-Bibles db or in a db's bible_version_key table.
 * It travels between activities as the "bible" extra.
 */
public class Bible implements Serializable {

	public String name;
	public String abbreviation;
	public String language;
	public String version;
	/**
	 * BibleDbManager and HomeActivity keep this equal to code.
	 */
	public String table;
	public String path;
	public String format;
	public String dbPath;
	public String fileName;
	public String code;
	public String title;
	public String defaultFlag;
}
