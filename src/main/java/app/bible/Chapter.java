/*
 * Serializable holder tying a chapter number to its Book and, once loaded, its verses.
 */
package app.bible;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One chapter of a book; verses stay null until VerseListAdapter or a search fills them.
 */
public class Chapter implements Serializable {

	public int chapterId;
	public Book book;
	public ArrayList<VerseNote> verses;
}
