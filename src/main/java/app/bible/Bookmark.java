/*
 * Holds one bookmark's verse reference; StorageContainer fills it from a stored row.
 */
package app.bible;

public class Bookmark {

	public String verseRef = null;
}
