/*
 * Sorting with it turns book ids 43, 1, 62 into 1, 43, 62.
 */
package app.bible.model;

import app.bible.Book;

import java.util.Comparator;

/**
 * Orders books by ascending book id.
 */
public class BookComparator implements Comparator<Book> {

	@Override
	public int compare(Book a, Book b) {
		return Integer.compare(a.bookId, b.bookId);
	}
}
